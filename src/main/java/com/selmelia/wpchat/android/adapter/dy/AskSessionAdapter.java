package com.selmelia.wpchat.android.adapter.dy;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dazzle.bigappleui.view.SwipeView;
import com.selmelia.andframe.bigapple.asynctask.callback.AsyncTaskFailCallback;
import com.selmelia.andframe.bigapple.asynctask.callback.AsyncTaskSuccessCallback;
import com.selmelia.andframe.bigapple.asynctask.helper.Result;
import com.selmelia.andframe.bigapple.io.FileUtils;
import com.selmelia.andframe.bigapple.utils.ToastUtils;
import com.selmelia.wpchat.android.R;
import com.selmelia.wpchat.android.activity.dy.DyChatActivity;
import com.selmelia.wpchat.android.activity.dy.QuestionDetailActivity;
import com.selmelia.wpchat.android.adapter.MBaseAdapter;
import com.selmelia.wpchat.android.asynctask.dy.message2.CancelQuestionTask;
import com.selmelia.wpchat.android.db.dy.QuestionDao;
import com.selmelia.wpchat.android.entity.LoginedUser;
import com.selmelia.wpchat.android.entity.dy.DySessionItem;
import com.selmelia.wpchat.android.entity.dy.MsgListDy;
import com.selmelia.wpchat.android.entity.dy.Question;
import com.selmelia.wpchat.android.interfaces.Callback2;
import com.selmelia.wpchat.android.model.user.AccountModel;
import com.selmelia.wpchat.android.util.AlertDialogUtils;
import com.selmelia.wpchat.android.util.BitmapUtils;
import com.selmelia.wpchat.android.util.FriendlyTimeUtils;
import com.selmelia.wpchat.android.util.ImageUtils;

import java.util.List;

public class AskSessionAdapter extends MBaseAdapter{
    
    private final Context context;
    private final List<DySessionItem> dySessionItemList;
    private final Callback2 delDySessionListener;
    private final LoginedUser loginedUser;
    
    public AskSessionAdapter(Context context, List<DySessionItem> dySessionItemList, Callback2 delDySessionListener, LoginedUser loginedUser){
        this.context = context;
        this.dySessionItemList = dySessionItemList;
        this.delDySessionListener = delDySessionListener;
        this.loginedUser = loginedUser;
    }

    @Override
    public int getCount() {
        return dySessionItemList.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {


			// Every call inflates a new row and never reuses convertView.
			View view = LayoutInflater.from(context).inflate(R.layout.listview_ask_session_item, null);

			final View itemBgLayout = view.findViewById(R.id.itemBgLayout);
			ImageView unreadNumImageView = (ImageView) view.findViewById(R.id.unreadNumImageView);

			TextView typeName = (TextView) view.findViewById(R.id.typeName);
			TextView time = (TextView) view.findViewById(R.id.time);
			TextView money = (TextView) view.findViewById(R.id.money);
			TextView score = (TextView) view.findViewById(R.id.score);
      ImageView state = (ImageView) view.findViewById(R.id.stateImageView);
			TextView questionTitle = (TextView) view.findViewById(R.id.questionTitle);
			ImageView questionPic = (ImageView) view.findViewById(R.id.questionPicImageView);

			// dySessionItem is final so the cancel callbacks can remove this exact entry by object
			// rather than by position.
			final DySessionItem dySessionItem = dySessionItemList.get(position);
			final Question question = dySessionItem.getQuestion();
			final MsgListDy msgListDy = dySessionItem.getMsgListDy();


			typeName.setText(question.getTypeName());
			time.setText(FriendlyTimeUtils.friendlyTime(question.getCreationTime()));

			switch (question.getType()) {
				case 4:
					if (0 != question.getAmount()) {
						money.setVisibility(View.VISIBLE);
						// The stored amount is divided by 100 before the unit string is appended.
						money.setText(question.getAmount() / 100 + context.getString(R.string.peng_b));
					} else {
						money.setVisibility(View.INVISIBLE);
					}
					break;
				case 1:
					if (0 != question.getScore()) {
						score.setVisibility(View.VISIBLE);
						score.setText(question.getScore() + context.getString(R.string.ji_fen));
					} else {
						money.setVisibility(View.INVISIBLE);
					}
					break;
				case 3:
					money.setVisibility(View.INVISIBLE);
					break;
				default:
					break;
			}

			questionTitle.setText(question.getText());
			if (question.getPicCount() > 0) {
				BitmapUtils.loadImg4Url(context, questionPic, question.getRealPicUrl());
				questionPic.setVisibility(View.VISIBLE);
			}
			// The row is wrapped before its type is checked. Types 1 and 2 return the SwipeView,
			// and any other type returns the inflated view itself.
			final SwipeView swipeView = getSwipeView(view, msgListDy, itemBgLayout);
      View resultView = swipeView;
      if (1 == dySessionItem.getType()) {
        // State 0 is a session in progress, which cannot be deleted, so swiping is disabled.
        // States 3 and 20 show the cancelled icon and all others the finished icon.
        if (msgListDy.getState() == 0) {
          state.setImageResource(R.drawable.icon_q_in);
          swipeView.setCanSwipe(false);// 设置无法拖动
        } else if (3 == msgListDy.getState() || 20 == msgListDy.getState()) {
          state.setImageResource(R.drawable.icon_q_cancel);
        } else {
          state.setImageResource(R.drawable.icon_q_ok);
        }
        

  			itemBgLayout.setOnClickListener(new View.OnClickListener() {
  				@Override
  				public void onClick(View v) {
  					if (swipeView.isShowBehind()) {
  						swipeView.showContent();
  					} else {
              
  						Intent intent = new Intent();
  						intent.setClass(context, DyChatActivity.class);
  						intent.putExtra("session.id", msgListDy.getSeesionId());
  						intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
  						context.startActivity(intent);
  					}
  				}
  			});
  			itemBgLayout.setOnLongClickListener(new View.OnLongClickListener() {
  				@Override
  				public boolean onLongClick(View v) {
  					// Only states 3, 4 and 20 offer deletion, which is handed to the listener. The
  					// other states only explain why the session must stay.
  					switch (msgListDy.getState()) {
  					case 0:
  						AlertDialogUtils.showAlertDialog(context, "答疑中会话不能删除，请先结束答疑");
  						break;
  					case 3:
  					case 4:
  					case 20:
  						AlertDialogUtils.showSingleItem(context, "删除答疑会话", new DialogInterface.OnClickListener() {

  							@Override
  							public void onClick(DialogInterface dialog, int which) {
  								if (delDySessionListener != null) {
  									delDySessionListener.callback(msgListDy);
  								}
  							}
  						});

  						break;
  					default:
  						if (msgListDy.getFromAccountId().equals(loginedUser.getAccountId())) {// 自己提问
  							AlertDialogUtils.showAlertDialog(context, "会话不能删除，请先评价答疑");
  						} else {
  							AlertDialogUtils.showAlertDialog(context, "会话不能删除，提问者还未评价");
  						}
  						break;
  					}
  					// Returning true consumes the long press, so the click listener does not also
  					// fire.
  					return true;
  				}
  			});
  			
  			int unreadNum = dySessionItem.getUnreadNum();
  			if (unreadNum > 0) {
  				unreadNumImageView.setVisibility(View.VISIBLE);
  				unreadNumImageView.setImageBitmap(ImageUtils.getUnreadBitmap(context.getResources(), unreadNum));
  			} else {
  				unreadNumImageView.setVisibility(View.GONE);
  			}
  		} else 	if (2 == dySessionItem.getType()) {
    		//自己的提问
    		if(12 == question.getState())
    		{
    			state.setImageResource(R.drawable.icon_q_no);
    		} else {
    			state.setImageResource(R.drawable.icon_q_wait);
    		}
    		
  			itemBgLayout.setOnClickListener(new View.OnClickListener() {
  				@Override
  				public void onClick(View v) {
  					// While the delete button is revealed, a tap only slides the row back and does
  					// not open the question.
  					if (swipeView.isShowBehind()) {
  						swipeView.showContent();
  					} else {
  						Intent intent = new Intent();
  						intent.setClass(context, QuestionDetailActivity.class);
  		
  						intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
  						// Type 1 makes QuestionDetailActivity open the question as one the current
  						// user asked.
  						intent.putExtra("type", 1);//我的提问
  						intent.putExtra("param.question", question.getId());
  						context.startActivity(intent);
  					}
  				}
  			});
  			itemBgLayout.setOnLongClickListener(new View.OnLongClickListener() {
  				@Override
  				public boolean onLongClick(View v) {
  					AlertDialogUtils.showSingleItem(context, "删除问题", new DialogInterface.OnClickListener() {

  						@Override
  						public void onClick(DialogInterface dialog, int which) {
  						  // Deletion asks the server to cancel the question by its id. Local data
  						  // changes only inside the callbacks below.
  						  final CancelQuestionTask task = new CancelQuestionTask(context);
  							task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback<Object>(){
                  @Override
                  public void successCallback(
                      Result<Object> result) {
                    // The success message carries the refunded amount as a decimal integer; a
                    // non-numeric message makes parseInt throw here. Type 1 questions get it back
                    // as score, type 4 as balance, and other types get nothing.
                    long amount = Integer.parseInt(result.getMessage());
                    switch (question.getType()) {
                    case 1:
                      AccountModel.instance(context).addScoreByAccountId(loginedUser.getAccountId(), amount);
                      break;
                    case 4:
                      AccountModel.instance(context).addBalanceByAccountId(loginedUser.getAccountId(), amount);
                      break;
                    default:
                      break;
                    }
                    
                    // Other screens are told the balance changed. Only after the refund are the
                    // local question record, its saved pictures and this row removed.
                    context.sendBroadcast(new Intent("notice.to.modifybalance"));
                    new QuestionDao(context).removeQuestionById(question.getId(), loginedUser.getAccountId());
                    FileUtils.deleteFileOrDirectoryQuietly(ImageUtils.getQuestionPicSavePath(question.getId()));

                    dySessionItemList.remove(dySessionItem);
                    notifyDataSetChanged();
                  }
                });
                task.setAsyncTaskFailCallback(new AsyncTaskFailCallback<Object>(){

                  @Override
                  public void failCallback(Result<Object> result) {
                    // With no status code, only the server message is shown and the list is not
                    // refreshed.
                    if(result.getValue() == null)
                    {
                      ToastUtils.displayTextShort(context, result.getMessage());
                    }else {
                      switch ((Integer)result.getValue()) {
                      // Code 5 means the question was already cancelled. It is removed locally as
                      // on success, but no refund is added and no balance broadcast is sent.
                      case 5:
                        ToastUtils.displayTextShort(context, "删除问题失败，已经被取消");
                        
                        new QuestionDao(context).removeQuestionById(question.getId(), loginedUser.getAccountId());
                        FileUtils.deleteFileOrDirectoryQuietly(ImageUtils.getQuestionPicSavePath(question.getId()));

                        dySessionItemList.remove(dySessionItem);
                        break;
                      case 6:
                        ToastUtils.displayTextShort(context, "删除问题失败，已经被抢答");
                        // 更改问题状态
                        new QuestionDao(context).modifyStateById(question.getId(), 11, loginedUser.getAccountId());
                        break;
                      case 4:
                        ToastUtils.displayTextShort(context, "删除问题失败，已经被忽略");
                        // 更改问题状态
                        new QuestionDao(context).modifyStateById(question.getId(), 12, loginedUser.getAccountId());
                        break;
                      default:
                        ToastUtils.displayTextShort(context, "删除问题失败，状态不详");
                      }
                      // Runs for every coded failure, including unknown codes that change nothing.
                      notifyDataSetChanged();
                    }
                    
                  }          
                });
  							task.execute(question.getId());
  						}
  					});
  					return true;
  				}
  			});
    	} else {
    		((ViewGroup) view.getParent()).removeView(view);
    		resultView = view;
    	}
			return resultView;
	}
    
	private SwipeView getSwipeView(View content, final MsgListDy msgListDy, final View itemBgLayout) {
	  final SwipeView swipeView = new SwipeView(context);
	  View behind = LayoutInflater.from(context).inflate(R.layout.listview_behind_del, null);
	  swipeView.addContentAndBehind(content, behind);
	  swipeView.setBehindWidthRes(R.dimen.behind_eidth);
	  behind.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
		  // The delete button reuses the row's long-press handler, so swipe deletion goes through
		  // the same dialogs and state checks.
		  itemBgLayout.performLongClick();
		}
	  });
	  return swipeView;
	}
  
}
