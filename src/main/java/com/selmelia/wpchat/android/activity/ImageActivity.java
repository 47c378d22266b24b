/*
 * Shows a single image full screen, chosen by an integer show type in the launching intent: a
 * drawable resource, a local file, a plain or question URL, a cached profile picture, or a chat
 * image stored for a message id. For the two chat types, when an incoming message has no local
 * file, a background thread asks MsgClient for the image and posts progress, failure or the
 * finished drawable back through the main-thread handler. A tap closes the screen. A long press
 * opens a dialog whose save action copies or writes the current image into
 * Constants.DOWNLOAD_IMAGE_PATH. onDestroy interrupts any running download thread.
 */
package com.selmelia.wpchat.android.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.ioc.InjectParamThis;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.HttpUtils;
import com.selmelia.andframe.bigapple.utils.ToastUtils;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.wpchat.android.BaseActivity;
import com.selmelia.wpchat.android.R;
import com.selmelia.wpchat.android.common.Constants;
import com.selmelia.wpchat.android.db.MsgDetailDaoAdapter;
import com.selmelia.wpchat.android.db.dy.MsgDetailDyDao;
import com.selmelia.wpchat.android.entity.MsgDetail;
import com.selmelia.wpchat.android.entity.dy.MsgDetailDy;
import com.selmelia.wpchat.android.socket.MsgClient;
import com.selmelia.wpchat.android.util.AnBitmapUtilsFace;
import com.selmelia.wpchat.android.util.BitmapDecoderUtils;
import com.selmelia.wpchat.android.util.BitmapUtils;
import com.selmelia.wpchat.android.util.FileUtils;
import com.selmelia.wpchat.android.util.LogUtils;
import com.selmelia.wpchat.android.view.ImageProcessDialog;
import com.selmelia.wpchat.android.view.SuperImageViewH4;
import com.selmelia.wpchat.android.view.listener.OnProgressListener;

import java.io.File;

import net.quatenex.weixinserver.entity.ToType;
import net.quatenex.weixinserver.message.ImageMessage;
import net.quatenex.weixinserver.message.wpdy.WpdyImageMessage;

/**
 * 图片浏览
 */
public class ImageActivity extends BaseActivity{
	
	/**
	 * Intent extra holding the show type; each PARAM_SHOW_TYPE_BY_* value below selects one loader
	 * in onCreate, and the keys grouped after each type are the ones that loader reads.
	 */
	public  static final String PARAM_SHOW_TYPE= "param.show.type";
	public  static final int    PARAM_SHOW_TYPE_BY_RESID= 1;
	public  static final String PARAM_PIC_RESID= "param.pic.resid";

	public  static final int    PARAM_SHOW_TYPE_BY_DYMSGPIC= 2;
	public  static final String PARAM_MSG_ID= "param.msg.id";
	
	public  static final int    PARAM_SHOW_TYPE_BY_PROFILEPIC= 3;
	/**
	 * ACCOUNT_ID only names the saved file for profile pictures (accountId + ".jpg"); the picture
	 * itself comes from PARAM_PROFILEPIC_URL.
	 */
	public  static final String ACCOUNT_ID= "account.id";
	public static final String PARAM_PROFILEPIC_URL= "param.profilepic.url";
	
	public  static final int    PARAM_SHOW_TYPE_BY_WXMSGPIC= 4;
	/**
	 * Read as an int and turned into a ToType for WeChat message images; a missing extra defaults
	 * to 0.
	 */
	public static final String  PARAM_TO_TYPE = "param.toType";
	
	public  static final int    PARAM_SHOW_TYPE_BY_QUESTION_URL= 5;
	/**
	 * QUESTION_ID only names the saved file, while PARAM_QUESTION_URL is both the load address and
	 * the cache key the save action reads.
	 */
	public  static final String QUESTION_ID = "question.id";
	public  static final String PARAM_QUESTION_URL= "question.url";
	
	public  static final int    PARAM_SHOW_TYPE_BY_URL= 6;
	public  static final String PARAM_PIC_URL= "param.pic.url";
	
	public  static final int    PARAM_SHOW_TYPE_BY_LOCALPATH= 7;
	/**
	 * A file path that loadLocalPic decodes directly on the main thread.
	 */
	public  static final String PARAM_PIC_FILENAME= "param.pic.filename";
	
	/**
	 * Created together with the activity on the main thread, so runnables posted from the download
	 * threads run on the UI thread, where views may be changed.
	 */
	private final Handler   handler = new Handler();
	
	/**
	 * Injected DAO, used only by loadWxPic to look up the message record.
	 */
	@InjectParamThis(MsgDetailDaoAdapter.class)
	private  MsgDetailDaoAdapter msgDetailDaoAdapter;
	
	@InjectView(R.id.image)
	private  SuperImageViewH4 image;
	@InjectView(R.id.progressBar)
	private ProgressBar progressBar;
	@InjectView(R.id.progressTextView)
	private TextView progressTextView;
	
	/**
	 * Set only by loadDyPic or loadWxPic, and only when a download starts; it stays null
	 * otherwise, which onDestroy checks before interrupting.
	 */
	private Thread imageGetThread;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// API level 4 and below gets the image_l4 layout and newer levels get image_h4; both
		// layouts must provide the image, progressBar and progressTextView ids injected above.
		if (4 >= Build.VERSION.SDK_INT) {
			setContentView(R.layout.image_l4);
		} else {
			setContentView(R.layout.image_h4);
		}
		
		// -1 marks a missing extra; it and any unknown value match no case, so the image stays
		// empty while the tap and long-press handlers are still installed.
		int showType= getIntent().getIntExtra(PARAM_SHOW_TYPE, -1);
		switch(showType){
		case PARAM_SHOW_TYPE_BY_RESID://显示资源图片
			loadResidPic();
			break;
		case PARAM_SHOW_TYPE_BY_DYMSGPIC://显示动态聊天图片
			loadDyPic();
			break;
		case PARAM_SHOW_TYPE_BY_PROFILEPIC://显示头像图片
			loadProfilePic();
			break;
		case PARAM_SHOW_TYPE_BY_WXMSGPIC://显示微信聊天图片
			loadWxPic();
			break;
		case PARAM_SHOW_TYPE_BY_QUESTION_URL://加载在线问题图片
			loadQuestionIdPic();
			break;
		case PARAM_SHOW_TYPE_BY_URL://加载在线图片
			loadUrlPic();
			break;
		case PARAM_SHOW_TYPE_BY_LOCALPATH://加载本地图片
			loadLocalPic();
			break;
		}

		// The dialog is built for every show type, but its save action handles only the dynamic
		// chat, profile and question types; for the others it just dismisses.
		final ImageProcessDialog saveImageToSDCardDialog= new ImageProcessDialog(this, R.style.dialog);
		saveImageToSDCardDialog.setSaveToLocalListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				saveImageToSDCardDialog.dismiss();
				// Read from the intent again on each click rather than captured, and it yields the
				// same value that onCreate read.
				int showType= getIntent().getIntExtra(PARAM_SHOW_TYPE, -1);
				switch(showType){
				case PARAM_SHOW_TYPE_BY_DYMSGPIC:
					String msgId= getIntent().getStringExtra(PARAM_MSG_ID);
					// Resolves whichever stored file exists for the message; an empty result skips
					// saving and shows no toast.
					String fileName= FileUtils.getChatSmallOrBigPicPath(msgId);
					if(!Validators.isEmpty(fileName)){
						// The download directory and its parent are prepared before every save, so
						// the copy or write has a folder to go into.
						FileUtils.initParentDir(Constants.DOWNLOAD_IMAGE_PATH);
						FileUtils.createDir(new File(Constants.DOWNLOAD_IMAGE_PATH));
						try {
							// The copy is named by message id, so msgId "42" becomes
							// DOWNLOAD_IMAGE_PATH + "42.jpg"; saving the same message again
							// targets the same name.
							FileUtils.copyFile(new File(fileName), 
									new File(Constants.DOWNLOAD_IMAGE_PATH + msgId + ".jpg") );

							ToastUtils.displayTextShort(ImageActivity.this, "文件已保存到"+ Constants.DOWNLOAD_IMAGE_PATH);
						} catch (Exception e) {
							LogUtils.error(e);
							ToastUtils.displayTextShort(ImageActivity.this, "保存图片失败，请稍后重试");
						}
					}
					break;
				case PARAM_SHOW_TYPE_BY_PROFILEPIC:
					String accountId= getIntent().getStringExtra(ACCOUNT_ID);
					// Mirrors loadProfilePic: the full-size key is the URL with "_small.jpg"
					// replaced by ".jpg", so "u7_small.jpg" becomes "u7.jpg". Only a bitmap
					// already cached under that key can be saved, so a missing URL or a picture
					// that has not been loaded ends in the failure toast.
					String path= Validators.isEmpty(getIntent().getStringExtra(PARAM_PROFILEPIC_URL)) ? null
							: getIntent().getStringExtra(PARAM_PROFILEPIC_URL).replace("_small.jpg", ".jpg");
					Bitmap bmp= path == null ? null : AnBitmapUtilsFace.getBitmapFromCache(path);
					if(bmp == null){
						ToastUtils.displayTextShort(ImageActivity.this, "保存图片失败，请稍后重试");
						break;
					}
					
					FileUtils.initParentDir(Constants.DOWNLOAD_IMAGE_PATH);
					FileUtils.createDir(new File(Constants.DOWNLOAD_IMAGE_PATH));
					// Written under the account id, so each account keeps one saved profile image
					// name.
					BitmapUtils.saveBitmap2FileName(bmp, Constants.DOWNLOAD_IMAGE_PATH + accountId + ".jpg");

                    ToastUtils.displayTextShort(ImageActivity.this, "文件已保存到"+ Constants.DOWNLOAD_IMAGE_PATH);
					break;
				case PARAM_SHOW_TYPE_BY_QUESTION_URL:
					String qid= getIntent().getStringExtra(QUESTION_ID);
					String qpath= getIntent().getStringExtra(PARAM_QUESTION_URL);
					// Saving depends on the question image already being in the cache under its
					// URL; nothing is downloaded here.
					Bitmap qbmp= AnBitmapUtilsFace.getBitmapFromCache(qpath);
					if(qbmp == null){
						ToastUtils.displayTextShort(ImageActivity.this, "保存图片失败，请稍后重试");
						break;
					}
					
					FileUtils.initParentDir(Constants.DOWNLOAD_IMAGE_PATH);
					FileUtils.createDir(new File(Constants.DOWNLOAD_IMAGE_PATH));
					BitmapUtils.saveBitmap2FileName(qbmp, Constants.DOWNLOAD_IMAGE_PATH + qid + ".jpg");

                    ToastUtils.displayTextShort(ImageActivity.this, "文件已保存到"+ Constants.DOWNLOAD_IMAGE_PATH);
					break;
				}
			}
		});
		
		// A single tap anywhere on the image closes the viewer.
		image.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Sets the hold time, here 750, that the custom view waits for before it reports a long
		// press and the save dialog opens.
		image.setLongClickTime(750);
		image.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
					saveImageToSDCardDialog.show();
				// Returning false does not mark the long press as consumed.
				return false;
			}
		});
	}
	
	private void loadLocalPic() {
		String path= getIntent().getStringExtra(PARAM_PIC_FILENAME);
		// Decoded synchronously, passing 900 by 900 as the requested size for the sampled decode.
		Bitmap bimap = BitmapDecoderUtils.decodeSampledBitmapFromFile(path, 900, 900);
		image.setImageBitmap(bimap);
	}
	
	private void loadUrlPic() {
		String path= getIntent().getStringExtra(PARAM_PIC_URL);
		// Loading from the URL is handed off entirely; this screen shows no progress for it.
		BitmapUtils.loadImg4Url(this, image, path); 
	}

	private void loadQuestionIdPic() {
		String path= getIntent().getStringExtra(PARAM_QUESTION_URL);
		BitmapUtils.loadBigImg4QuestionUrl(this, image, path, true); 
	}
	
	private void loadResidPic() {
		int picResId= getIntent().getIntExtra(PARAM_PIC_RESID, -1);
		// Without a resource id the image stays blank.
		if(-1 != picResId){
			image.setImageResource(picResId);
		}
	}

	private void loadProfilePic(){
		String imageUrl = getIntent().getStringExtra(PARAM_PROFILEPIC_URL);
		// With no URL the default avatar is shown and nothing is fetched.
		if(Validators.isEmpty(imageUrl)){
			image.setImageResource(R.drawable.default_avatar_shadow);
		}else{
			//从缓存中获取，如果没有，则使用默认头像
			Bitmap bitmap = AnBitmapUtilsFace.getBitmapFromCache(imageUrl);
			if(bitmap == null){
				// Falls back to the bundled default avatar, so display always receives a non-null
				// bitmap.
				bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.default_avatar_shadow);
			}
		
			// Derives the full-size URL, so "a_small.jpg" becomes "a.jpg"; a URL without that
			// suffix is used unchanged.
			String orginalUrl= imageUrl.replace("_small.jpg", ".jpg");
			AnBitmapUtilsFace.display(image, orginalUrl, bitmap, bitmap, false);
		}
	}
	
	private  void loadDyPic(){
		final String msgId = getIntent().getStringExtra(PARAM_MSG_ID);
		// The message record must exist, because its content names the local image file checked
		// next.
		final MsgDetailDy msgDetailDy= MsgDetailDyDao.instance().getMsgDetailDyById(msgId);
		boolean isDrawableExist = FileUtils.isDrawableExists(msgDetailDy.getContent());
		// Whatever is stored locally is shown at once, before any download starts.
		image.setImageDrawable(FileUtils.getDrawable(msgDetailDy.getContent()));
		// Only incoming messages without a local file are fetched; an outgoing message keeps
		// whatever getDrawable returned.
		if(!isDrawableExist && !msgDetailDy.isOut()){//需要去下载
			progressBar.setVisibility(View.VISIBLE);
			progressTextView.setText("0%");
			
			imageGetThread= new Thread(){
				@Override
				public void run() {
					// Blocks this worker thread until the request finishes. Each progress callback
					// is posted to the handler because views may only change on the UI thread; a
					// callback with 37 sets the text to "37%".
					boolean successful= MsgClient.getInstance().sendImageGetMessage(null, new WpdyImageMessage(msgId), new OnProgressListener() {
						@Override
						public void onProgressChanged(final int progressValue) {
							ImageActivity.this.handler.post(new Runnable(){
								@Override
								public void run() {
									progressTextView.setText(progressValue + "%");
								}
							});
						}
					});

					// Checked after the blocking call returns: if the interrupt flag from
					// onDestroy is still set, the progress views are only cleared, with no error
					// toast and no new image.
					if(Thread.currentThread().isInterrupted()){ //响应中断
						ImageActivity.this.handler.post(new Runnable(){
							@Override
							public void run() {
								progressBar.setVisibility(View.GONE);
								progressTextView.setText("");
							}
						});
					}else if(!successful){
						ImageActivity.this.handler.post(new Runnable(){
							@Override
							public void run() {
								progressBar.setVisibility(View.GONE);
								progressTextView.setText("");
								ToastUtils.displayTextShort(ImageActivity.this, "下载图片失败，请稍后重试");
							}
						});
					}else{
						//刷新图片
						final Drawable drawable= FileUtils.getDrawable(msgId);
						// The drawable was built just above, off the UI thread, and is looked up
						// by message id rather than by the content name used earlier; it is set
						// before the progress views are hidden.
						ImageActivity.this.handler.post(new Runnable(){
							@Override
							public void run() {
								image.setImageDrawable(drawable);
								progressBar.setVisibility(View.GONE);
								progressTextView.setText("");
							}
						});
					}
				}
			};
			// Kept in imageGetThread so that onDestroy can interrupt it.
			imageGetThread.start();
		}
	}
	
	@SuppressWarnings("unused")
	private void loadDyPicFromUpyun(){
		final String msgId = getIntent().getStringExtra(PARAM_MSG_ID);
		final MsgDetailDy msgDetailDy= MsgDetailDyDao.instance().getMsgDetailDyById(msgId);
		boolean isDrawableExist = FileUtils.isDrawableExists(msgDetailDy.getContent());
		image.setImageDrawable(FileUtils.getDrawable(msgDetailDy.getContent()));
		if(!isDrawableExist && !msgDetailDy.isOut()){
		    //需要去下载
			progressBar.setVisibility(View.VISIBLE);
			
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						HttpUtils.downloadURLToFile(msgDetailDy.getContentExt(), new File(FileUtils.getDrawableFileName(msgDetailDy.getId())));
						final Drawable drawable= FileUtils.getDrawable(msgId);
						handler.post(new Runnable() {
							@Override
							public void run() {
								progressBar.setVisibility(View.GONE);
								image.setImageDrawable(drawable);
							}
						});
					} catch (Exception e) {
						e.printStackTrace();
						LogUtils.debug("大图下载失败");
						handler.post(new Runnable() {
							@Override
							public void run() {
								progressBar.setVisibility(View.GONE);
								ToastUtils.displayTextShort(ImageActivity.this, "下载图片失败，请稍后重试");
							}
						});
					}
				}
			}).start();
		}
	}
	
	private  void loadWxPic(){
		final String msgId= getIntent().getStringExtra(PARAM_MSG_ID);
		// The int extra maps to a ToType, which together with the message id forms the
		// ImageMessage request; the dynamic variant sends the id alone.
		final ToType toType= ToType.valueOf(getIntent().getIntExtra(PARAM_TO_TYPE, 0));
		// Looked up through the injected DAO, not the singleton that loadDyPic uses, and the
		// record must exist.
		final MsgDetail msgDetail= msgDetailDaoAdapter.getMsgDetail(msgId);
		
		
		boolean isDrawableExist = FileUtils.isDrawableExists(msgDetail.getContent());
		image.setImageDrawable(FileUtils.getDrawable(msgDetail.getContent()));
		// Follows the same rule and thread flow as loadDyPic: only incoming messages lacking a
		// local file are downloaded, and progress, failure and the result are posted to the
		// handler.
		if(!isDrawableExist && !msgDetail.isOut()){//需要去下载
			progressBar.setVisibility(View.VISIBLE);
			progressTextView.setText("0%");
			
			imageGetThread= new Thread(){
				@Override
				public void run() {
					boolean successful= MsgClient.getInstance().sendImageGetMessage(null, new ImageMessage(toType, msgId), new OnProgressListener() {
						@Override
						public void onProgressChanged(final int progressValue) {
							ImageActivity.this.handler.post(new Runnable(){
								@Override
								public void run() {
									progressTextView.setText(progressValue + "%");
								}
							});
						}
					});

					if(Thread.currentThread().isInterrupted()){ //响应中断
						ImageActivity.this.handler.post(new Runnable(){
							@Override
							public void run() {
								progressBar.setVisibility(View.GONE);
								progressTextView.setText("");
							}
						});
					}else if(!successful){
						ImageActivity.this.handler.post(new Runnable(){
							@Override
							public void run() {
								progressBar.setVisibility(View.GONE);
								progressTextView.setText("");
								ToastUtils.displayTextShort(ImageActivity.this, "下载图片失败，请稍后重试");
							}
						});
					}else{
						//刷新图片
						final Drawable drawable= FileUtils.getDrawable(msgId);
						ImageActivity.this.handler.post(new Runnable(){
							@Override
							public void run() {
								image.setImageDrawable(drawable);
								progressBar.setVisibility(View.GONE);
								progressTextView.setText("");
							}
						});
					}
				}
			};
			imageGetThread.start();
		}
	}
	
	@Override
	protected void onDestroy() {
		//中断下载大图线程
		if(imageGetThread!= null){
			// Only sets the interrupt flag: the worker still finishes its blocking request, and if
			// it then sees the flag it just clears the progress views instead of updating the
			// image.
			imageGetThread.interrupt();
		}
		super.onDestroy();
	}
}
