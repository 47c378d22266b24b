/*
 * Screen for writing and sending a question, optionally with one photo and a reward. Its title,
 * visible widgets, reward unit and draft keys depend on an integer type read from the launching
 * intent, and only 1, 3 and 4 have cases. A grade and subject must be chosen from a map that is
 * loaded locally or fetched by a task, and the choice is remembered per account in preferences.
 * Album or camera photos are compressed and staged in two fixed temp files for a doodle editor,
 * and the edited result becomes selectedImageUrlPath. Leaving with unsent text or a photo offers
 * to save a draft in a cache keyed by account and type. checkParams gates sendQuestion, whose
 * success deducts the reward locally and opens the question detail.
 */
package com.selmelia.wpchat.android.activity.dy;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;

import com.dazzle.bigappleui.album.core.AlbumConfig;
import com.dazzle.bigappleui.album.entity.ImageItem;
import com.selmelia.andframe.bigapple.asynctask.callback.AsyncTaskFailCallback;
import com.selmelia.andframe.bigapple.asynctask.callback.AsyncTaskSuccessCallback;
import com.selmelia.andframe.bigapple.asynctask.helper.Result;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.ToastUtils;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.andframe.bigapple.utils.sharepreference.PreferenceModel;
import com.selmelia.andframe.bigapple.utils.sharepreference.helper.Types;
import com.selmelia.andframe.bigapple.utils.uuid.UUIDUtils;
import com.selmelia.wpchat.android.BaseTitleActivity;
import com.selmelia.wpchat.android.R;
import com.selmelia.wpchat.android.activity.chat.ChatActivityHelper;
import com.selmelia.wpchat.android.activity.frame.FrameActivity;
import com.selmelia.wpchat.android.activity.frame.helper.FrameSubHelper0;
import com.selmelia.wpchat.android.asynctask.dy.UploadFile2UpyunTask;
import com.selmelia.wpchat.android.asynctask.dy.message2.AskQuestionTask;
import com.selmelia.wpchat.android.asynctask.dy.message2.GetQuestionSubjectTask;
import com.selmelia.wpchat.android.common.Constants;
import com.selmelia.wpchat.android.db.QuestionTypeDao;
import com.selmelia.wpchat.android.db.dy.QuestionDao;
import com.selmelia.wpchat.android.dialog.SelectGradeAndSubjectDialog;
import com.selmelia.wpchat.android.dialog.SelectRewardDialog;
import com.selmelia.wpchat.android.doodle.DoodleMainActivity;
import com.selmelia.wpchat.android.entity.Account;
import com.selmelia.wpchat.android.entity.dy.Question;
import com.selmelia.wpchat.android.entity.dy.QuestionType;
import com.selmelia.wpchat.android.helper.ApplicationConfigHelper;
import com.selmelia.wpchat.android.model.dy.QuestionTypeModel;
import com.selmelia.wpchat.android.model.user.AccountModel;
import com.selmelia.wpchat.android.pay.PayActivity;
import com.selmelia.wpchat.android.util.CacheUtils;
import com.selmelia.wpchat.android.util.FileUtils;
import com.selmelia.wpchat.android.util.ImageContextUtils;
import com.selmelia.wpchat.android.util.ImageUtils;
import com.selmelia.wpchat.android.util.LogUtils;
import com.selmelia.wpchat.android.widget.wcdialog.WCConfirmDialog;
import com.selmelia.wpchat.android.widget.wcdialog.WCSelectImageDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class AskQuestionActivity extends BaseTitleActivity {

    /**
     * Intent extra key for the question type. initTitle reads it with default 0; 0 or any value
     * other than 1, 3 and 4 gets an empty title, and such a type is never saved as a draft.
     */
    public final static String ASK_QUESITON_TYPE = "ask.question.type";
    /**
     * Assigned only in initTitle. initWidgets, the draft helpers, checkParams, sendQuestion and
     * onActivityResult all branch on it, so they depend on initTitle having run first.
     */
    private int askQuestionType;

    @Override
    protected TitleBarWraper initTitle() {
        askQuestionType = getIntent().getIntExtra(ASK_QUESITON_TYPE, 0);
        String title = "";
        switch (askQuestionType) {
            case 1:
                title = "向学霸提问";
                break;
            case 3:
                title = "向机构老师提问";
                break;
            case 4:
                title = "向老师提问";
                break;
            default:
                break;
        }
        // The left button follows the same rule as onBackPress: with no text and no photo it just
        // finishes, otherwise it asks whether to keep a draft. The right button passes false to
        // the soft-input helper before askQuestion2 validates and sends.
        return new TitleBarWraper(title, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String content = questionEdit.getEditableText().toString();

                if (Validators.isEmpty(content) && selectedImageUrlPath == null) {// 直接返回
                    finish();
                }
                else {
                    showSaveDraftAlertDialog();
                }
            }
        }, "提问", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                FrameSubHelper0.showSoftInput(AskQuestionActivity.this, questionEdit, false);
                askQuestion2();
            }
        });
    }

    /** 选择年级和科目 **/
    private Animation arrowDownAnimation;
    /**
     * Flip the selector arrow: up turns it from 0 to 180 degrees about its centre in 250 ms, and
     * down turns it back. Both keep their end angle, so the arrow stays flipped while the grade
     * dialog is open.
     */
    private Animation arrowUpAnimation;

    /**
     * Grades in insertion order, each mapped to its subjects. It stays empty until local question
     * types exist or loadQuestionType succeeds, and the selector dialog only opens when it is
     * non-empty.
     */
    private Map<QuestionType, List<QuestionType>> grade2SubjectMap;

    private QuestionType selectGrade;
    private QuestionType selectSubject;
    /**
     * Chosen grade mapped to its chosen subject; checkParams treats an empty map as no selection.
     * It is handed to the selector dialog, and after an item click it is replaced by the dialog's
     * map.
     */
    private Map<QuestionType,QuestionType> selectGradeAndSubjectMap;

    @InjectView(R.id.selectLayout)
    private RelativeLayout selectLayout;
    @InjectView(R.id.selectText)
    private TextView selectText;
    @InjectView(R.id.selectImage)
    private ImageView selectImage;

    /** 拍照或到图库里选取图片 **/
    public final static int LOAD_IMAGE_FROM_ALBUM = 1; //从相册加载
    public final static int LOAD_IMAGE_FROM_CAMERA = 2; //拍照获得
    public final static int DOODLE_REQUEST_DONE = 3; //编辑图片

    @InjectView(R.id.photo)
    private ImageView photo;
    // 选择的图片路径
    private String selectedImageUrlPath;

    /** 向老师提问 **/
    public static String questionToTeacherAccountId;
    /**
     * Static target ids. This class never sets them except to null them after a successful send.
     * Both go with every question, and questionToAgencyId also keys type 3 drafts and the type 3
     * edited-image file name.
     */
    public static String questionToAgencyId;
    /**
     * Maximum question length in chars; checkParams accepts 200 and rejects 201.
     */
    private static final int limitTextNum = 200; // 限制字数
    @InjectView(R.id.questionEdit)
    private EditText questionEdit;

    /** 悬赏积分，代币 **/
    private long inputAmount = 0;
    /**
     * Preset rewards for the three radio buttons of the reward dialog, in button order; a typed
     * amount overrides them. inputAmount counts credits for type 1 and whole units for type 4,
     * where the balance is kept in hundredths. For example, 5 passes only with a balance of 500 or
     * more and is sent as 500.
     */
    private final static int[] inputAmountArr = {1,5,10};
    @InjectView(R.id.addAwardLayout)
    private RelativeLayout addAwardLayout;
    @InjectView(R.id.lineImage)
    private ImageView lineImage;
    @InjectView(R.id.addAwardText)
    private TextView addAwardText;

    /**
     * Local copy of the logged-in account, used for reward checks and deductions. It is loaded in
     * initWidgets, and onResume refreshes its credit and balance.
     */
    private Account account;
    /**
     * Paths sent with the question: null without a photo, otherwise a one-element list built in
     * askQuestion2.
     */
    private List<String> fileNameList;



    // activity销毁的时候需要保存的信息
    private void loadIfDestroy(Bundle savedInstanceState){
        // Only the image path is kept across recreation, and initQuestion may then overwrite it
        // with a cached draft photo.
        if(savedInstanceState != null){
            selectedImageUrlPath = savedInstanceState.getString("selectedImageUrlPath");
        }
    }

    private void saveIfDestroy(Bundle outState){
        outState.putString("selectedImageUrlPath", selectedImageUrlPath);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Paired with loadIfDestroy, which reads the same key back in onCreate.
        saveIfDestroy(outState);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // activity异常退出时进行恢复数据
        loadIfDestroy(savedInstanceState);

        setContentView(R.layout.ask_question);
        
        ChatActivityHelper.initWeiXinServer(getLoginedUser(), this);

        // Order matters. initWidgets creates the selection maps and the account,
        // initGradeAndSubject then fills the maps, and initQuestion restores the draft last, after
        // the views exist.
        initWidgets();
        initGradeAndSubject();
        initQuestion();
    }

    private void initWidgets() {
        // Placeholder selections, so reading names and ids below never hits null before a choice
        // is made. They only count as chosen once selectGradeAndSubjectMap has an entry.
        selectGrade = new QuestionType();
        selectSubject = new QuestionType();
        grade2SubjectMap = new LinkedHashMap<QuestionType, List<QuestionType>>();
        selectGradeAndSubjectMap = new HashMap<QuestionType, QuestionType>();
        account = AccountModel.instance(this).getAccountByAccountId(getLoginedUser().getAccountId());
        
        // Type 1 relabels the reward row, and type 3 hides the row and its divider, so no reward
        // can be set. Other types keep the layout defaults.
        switch (askQuestionType) {
            case 1:
                addAwardText.setText(getString(R.string.tian_jia_jf));
                break;
            case 3:
                lineImage.setVisibility(View.GONE);
                addAwardLayout.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    /**
     * 初始化年级科目
     */
    private void initGradeAndSubject(){
        arrowUpAnimation = new RotateAnimation(0.0f, 180, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        arrowUpAnimation.setInterpolator(new LinearInterpolator());
        arrowUpAnimation.setDuration(250);
        arrowUpAnimation.setFillAfter(true);
        arrowDownAnimation = new RotateAnimation(180, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        arrowDownAnimation.setInterpolator(new LinearInterpolator());
        arrowDownAnimation.setDuration(250);
        arrowDownAnimation.setFillAfter(true);
        
        // With no stored question types the fetch runs asynchronously, so grade2SubjectMap is
        // still empty when the saved-selection restore below runs, and that restore is skipped.
        List<QuestionType> questionTypeList = new QuestionTypeDao(AskQuestionActivity.this).getAllQuestionTypes();
        if (Validators.isEmpty(questionTypeList)) {
            loadQuestionType();
        }
        else {
            grade2SubjectMap = QuestionTypeModel.getGrade2SubjectMapNotAll(AskQuestionActivity.this);
        }
        
        // Saved ids are per account. The grade key begins with selected and the subject key with
        // select, matching the save in the item click handler. Both ids must be present to
        // restore.
        String selectedGradeId = (String) PreferenceModel.instance(AskQuestionActivity.this).getSystemProperties("selected.grade" + getLoginedUser().getAccountId(), null, Types.STRING);
        String selectedSubjectId = (String) PreferenceModel.instance(AskQuestionActivity.this).getSystemProperties("select.subject" + getLoginedUser().getAccountId(), null, Types.STRING);
        
        if (selectedGradeId != null && selectedSubjectId != null && !grade2SubjectMap.isEmpty()) {
            // Stored ids are matched against the current map and copied into new QuestionType
            // objects, so a grade or subject no longer offered is not restored.
            for (QuestionType grade : grade2SubjectMap.keySet()) {
                if (selectedGradeId.equals(grade.getId())) {
                    QuestionType tempGrade = new QuestionType();
                    tempGrade.setId(grade.getId());
                    tempGrade.setName(grade.getName());
                    tempGrade.setLevelCode(grade.getLevelCode());
                    selectGrade = tempGrade;

                    QuestionType tempSubject = new QuestionType();
                    for (QuestionType subject : grade2SubjectMap.get(grade)) {
                        if (selectedSubjectId.equals(subject.getId())) {
                            tempSubject.setId(subject.getId());
                            tempSubject.setName(subject.getName());
                            tempSubject.setLevelCode(subject.getLevelCode());
                            selectSubject = tempSubject;
                        }
                    }
                    
                    // If the subject id is not found under the grade, selectSubject keeps its
                    // previous value and nothing is marked as selected.
                    if (selectSubject == tempSubject) {
                        selectGradeAndSubjectMap.put(selectGrade, selectSubject);
                    }
                }
            }
        }
           
        // The label is set only when a pair was restored; otherwise the layout's default text
        // stays.
        if (selectGradeAndSubjectMap.size() != 0) {
            selectText.setText(selectGrade.getName() + " " + selectSubject.getName());
        }
        
        selectLayout.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                selectImage.startAnimation(arrowUpAnimation);
                
                // An empty map means the types never loaded, so the tap retries the fetch instead
                // of showing the dialog.
                if (grade2SubjectMap.isEmpty()) {
                    loadQuestionType();
                }
                else {
                    final SelectGradeAndSubjectDialog selectGradeAndSubjectDialog = new SelectGradeAndSubjectDialog(AskQuestionActivity.this);
                    selectGradeAndSubjectDialog.setGrade2SubjectMap(grade2SubjectMap);
                    selectGradeAndSubjectDialog.setSelectGradeAndSubjectMap(selectGradeAndSubjectMap);
                    selectGradeAndSubjectDialog.setSubjectItemListener(new AdapterView.OnItemClickListener() {
                        
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            selectGradeAndSubjectDialog.dismiss();
                            
                            // The field takes whatever map the dialog returns. A null or empty
                            // result leaves selectGrade and selectSubject as they were.
                            selectGradeAndSubjectMap = selectGradeAndSubjectDialog.getSelectGradeAndSubjectMap();
                            
                            if (selectGradeAndSubjectMap != null && selectGradeAndSubjectMap.size() != 0) {
                                // The map is expected to hold one pair; with several, the last key
                                // in iteration order wins.
                                for (QuestionType grade : selectGradeAndSubjectMap.keySet()) {
                                    selectGrade = grade;
                                    selectSubject = selectGradeAndSubjectMap.get(grade);
                                }
                            }
                            
                            // 保存选择项
                            PreferenceModel.instance(AskQuestionActivity.this).saveSystemProperties("selected.grade" + getLoginedUser().getAccountId(), selectGrade.getId(), Types.STRING);
                            // The current selectGrade and selectSubject ids are written even when
                            // the dialog returned no pair, so the previous values are saved again.
                            PreferenceModel.instance(AskQuestionActivity.this).saveSystemProperties("select.subject" + getLoginedUser().getAccountId(), selectSubject.getId(), Types.STRING);
                            selectText.setText(selectGrade.getName() + " " + selectSubject.getName());
                            
                            selectImage.startAnimation(arrowDownAnimation);
                        }
                    });
                    selectGradeAndSubjectDialog.setSelectLayoutListener(new View.OnClickListener() {
                        
                        @Override
                        public void onClick(View v) {
                            // Tapping the dialog's own select area closes it without changing the
                            // selection.
                            selectImage.startAnimation(arrowDownAnimation);
                            selectGradeAndSubjectDialog.dismiss();
                        }
                    });
                    // Anchors the dialog to the top with a y offset equal to the title bar height,
                    // so it opens just below frameHead.
                    Window dialogWindow = selectGradeAndSubjectDialog.getWindow();
                    WindowManager.LayoutParams lp = dialogWindow.getAttributes();
                    dialogWindow.setGravity(Gravity.TOP);  
                    lp.y = frameHead.getHeight();
                    dialogWindow.setAttributes(lp);
                    selectGradeAndSubjectDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
        
                        /**
                         * 点击返回按钮和外部区域
                         */
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            selectImage.startAnimation(arrowDownAnimation);
                            
                        }
                    });
                    selectGradeAndSubjectDialog.show();
                }
            }
        });
    }
    
    private void initQuestion(){
        // Draft values are looked up by getDraftCache under this name plus account and type keys.
        // A cached photo path overrides one restored from saved state. The file is decoded
        // directly, so a missing file gives a null bitmap.
        Object photoCache = getDraftCache("ask.question.photo");
        if (photoCache != null) {
            selectedImageUrlPath = (String) photoCache;
            
            Bitmap bitmap = BitmapFactory.decodeFile(selectedImageUrlPath);
            photo.setImageBitmap(bitmap);
            photo.setBackgroundDrawable(null);
        }
          
        photo.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                FrameSubHelper0.showSoftInput(AskQuestionActivity.this, questionEdit, false);
                
                // With a photo already chosen, it is copied into the editor's input and output
                // temp files, the same staging onActivityResult does, and the doodle editor
                // reopens. Its result returns under DOODLE_REQUEST_DONE.
                if (selectedImageUrlPath != null) {
                    try {
                        FileUtils.copyFile(new File(selectedImageUrlPath), new File(Constants.EDIT_PIC_TEMP));
                        FileUtils.copyFile(new File(Constants.EDIT_PIC_TEMP), new File(Constants.IMAGE_PATH_TEMP_ALBUMPIC));
                    }
                    catch (Exception e) {
                        LogUtils.error(e);
                    }
                    
                    Intent intent = new Intent();
                    intent.setClass(AskQuestionActivity.this, DoodleMainActivity.class);
                    intent.putExtra("doodle.image.input.path", Constants.EDIT_PIC_TEMP);
                    intent.putExtra("doodle.image.output.path", Constants.IMAGE_PATH_TEMP_ALBUMPIC);
                    intent.putExtra("type", 1);
                    
                    startActivityForResult(intent, DOODLE_REQUEST_DONE);
                }
                else {
                    // Without a photo, the dialog starts the album picker or the camera. Their
                    // results arrive in onActivityResult under LOAD_IMAGE_FROM_ALBUM or
                    // LOAD_IMAGE_FROM_CAMERA.
                    WCSelectImageDialog selectPhotoDialog = new WCSelectImageDialog.Builder(AskQuestionActivity.this)
                    .setFirstBtnListener(new View.OnClickListener() {
                        
                        @Override
                        public void onClick(View v) {
                            ImageContextUtils.getMediaStoreImageForMulti(AskQuestionActivity.this, LOAD_IMAGE_FROM_ALBUM, -1);
                        }
                    })
                    .setSecondBtnListener(new View.OnClickListener() {
                                
                        @Override
                        public void onClick(View v) {
                            ImageContextUtils.getImageFromCamera2(AskQuestionActivity.this, LOAD_IMAGE_FROM_CAMERA);
                        }
                    })
                    .create();
                    
                    selectPhotoDialog.show();
                }
            }
        });
        
        // 设置长按删除指定项
        photo.setOnLongClickListener(new View.OnLongClickListener() {
            
            @Override
            public boolean onLongClick(View v) {
                // A long press only acts when a photo exists. Returning true consumes the press;
                // returning false lets it fall through.
                if (selectedImageUrlPath != null) {

                    FrameSubHelper0.showSoftInput(AskQuestionActivity.this, questionEdit, false);

                    WCConfirmDialog deletePhotoDialog = new WCConfirmDialog.Builder(AskQuestionActivity.this)
                        .setMessage(getString(R.string.que_ding_ysczzzpm))
                        .setLeftBtnText(getString(R.string.qu_xiao))
                        .setRightBtn(getString(R.string.shan_chu), new View.OnClickListener() {
                                
                            @Override
                            public void onClick(View v) {
                                // Deleting drops the whole draft, the type's edited-image file and
                                // the file at selectedImageUrlPath, then shows the placeholder
                                // background again. The path is nulled only after its file is
                                // removed.
                                clearCache();
                                clearImage();
                                
                                // 删除图片文件
                                com.selmelia.andframe.bigapple.io.FileUtils.deleteFileOrDirectoryQuietly(selectedImageUrlPath);
                                selectedImageUrlPath = null;
                                photo.setImageBitmap(null);
                                photo.setBackgroundResource(R.drawable.img_ask_photo);
                            }
                    })
                    .create();
                    
                    deletePhotoDialog.show();
                    return true;
                }
                return false;
            }
        });
            
        Object contentCache = getDraftCache("ask.question.content");
        if (contentCache != null) {
            // Restored text is not length-checked here; checkParams enforces limitTextNum at send
            // time.
            questionEdit.setText((String) contentCache);
        }

        questionEdit.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Tapping the edit box passes true to the soft-input helper, the opposite of the
                // false passed before dialogs open and before sending.
                FrameSubHelper0.showSoftInput(AskQuestionActivity.this, questionEdit, true);
            }
        });
        
        Object rewardCache = getDraftCache("ask.question.reward");
        if (rewardCache != null) {
            // saveDraftCache stores the reward as a Long, hence the cast. Type 3 gets no label
            // because its reward row is hidden.
            inputAmount = (Long) rewardCache;
            switch (askQuestionType) {
                case 1:
                    addAwardText.setText(inputAmount + getString(R.string.ji_fen));
                    break;
                case 4:
                    addAwardText.setText(inputAmount + getString(R.string.peng_b));
                    break;
                default:
                    break;
            }
        }

        addAwardLayout.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                showSelectRewardDialog();
            }
        });
    }
    
    private void loadQuestionType() {
        // Fetches question types in the background, and on success rebuilds grade2SubjectMap from
        // QuestionTypeModel. Failure is ignored, so the map stays empty and the next tap on the
        // selector retries.
        GetQuestionSubjectTask getQuestionSubjectTask = new GetQuestionSubjectTask(AskQuestionActivity.this);
        getQuestionSubjectTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback<String>() {

            @Override
            public void successCallback(Result<String> result) {
                grade2SubjectMap = QuestionTypeModel.getGrade2SubjectMapNotAll(AskQuestionActivity.this);
            }
        });
        getQuestionSubjectTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback<String>() {

            @Override
            public void failCallback(Result<String> result) {
            }
        });
        getQuestionSubjectTask.execute();
    }

    /**
     * 问问题
     */
    private void askQuestion2() {
        // The file list is rebuilt only after checkParams passes. It holds the local path, or
        // stays null without a photo.
        if (checkParams()) {
            fileNameList = null;
            if (selectedImageUrlPath != null) {
                fileNameList = new ArrayList<String>();
                fileNameList.add(selectedImageUrlPath);
            }
            sendQuestion();
        }
    }
    
    /**
     * 检验问题的可发性
     */
    private boolean checkParams(){
        // Checks run in order and stop at the first failure. A grade and subject must be chosen,
        // and if not, a toast shows and the selector reopens. Next there must be text or a photo,
        // and the text may not exceed limitTextNum. Last, the reward must be affordable, and if
        // not, showRewardNotEnoughAlertDialog opens. Type 3 has no reward check.
        boolean isValid = false;
        if (selectGradeAndSubjectMap.size() == 0) {
            ToastUtils.displayTextShort(AskQuestionActivity.this, getString(R.string.xuan_z_njhxk));
            selectLayout.performClick();
        }
        else {
            String content = questionEdit.getEditableText().toString();
            if (Validators.isEmpty(content) && selectedImageUrlPath == null) {
                ToastUtils.displayTextShort(AskQuestionActivity.this, getString(R.string.shu_ru_wthtjxydzp));
            }
            else if (!Validators.isEmpty(content) && content.length() > limitTextNum) {
                ToastUtils.displayTextShort(AskQuestionActivity.this, getString(R.string.shu_ru_wzcdbcglbgz));
            }
            else {
                switch (askQuestionType) {
                    case 1:
                        if (inputAmount > account.getCredit()) {
                            showRewardNotEnoughAlertDialog();
                            return isValid;
                        }
                        break;
                    case 4:
                        // Balance is in hundredths. With a balance of 1250, a reward of 12 passes
                        // (12 is not above 12.5) and 13 fails.
                        if (inputAmount > account.getBalance()/100.0) {
                            showRewardNotEnoughAlertDialog();
                            return isValid;
                        }
                    break;
                }
                isValid = true;
            }
        }
        
        return isValid;
    }

    private void sendQuestion() {
        String content = questionEdit.getEditableText().toString();
        AskQuestionTask askQuestionTask = new AskQuestionTask(AskQuestionActivity.this);
        askQuestionTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback<Question>() {

            @Override
            public void successCallback(Result<Question> result) {
                ToastUtils.displayTextShort(AskQuestionActivity.this, getString(R.string.wen_ti_ytj));
                
                // On success the draft and both static target ids are cleared, and the form is
                // reset before the returned question is stored locally.
                clearCache();
                selectedImageUrlPath = null;
                questionToAgencyId = null;
                questionToTeacherAccountId = null;

                questionEdit.setText("");
                photo.setImageBitmap(null);
                photo.setBackgroundDrawable(getResources().getDrawable(R.drawable.img_ask_photo));
                
                Question question = result.getValue();
                QuestionDao questionDao = new QuestionDao(AskQuestionActivity.this);
                questionDao.addQuestion(question);
                
                // The reward is deducted from the local account only. Type 4 converts back to
                // hundredths, so a reward of 10 takes 1000 off the balance. The broadcast that
                // follows lets other screens refresh their balance.
                switch (askQuestionType) {
                    case 1:
                        // 已花费积分
                        account.setCredit(account.getCredit() - inputAmount);
                        AccountModel.instance(AskQuestionActivity.this).updateCreditByAccountId(account);
                        break;
                    case 4:
                        account.setBalance(account.getBalance() - inputAmount * 100);
                        AccountModel.instance(AskQuestionActivity.this).updateBalanceByAccountId(account);
                        break;
                    default:
                        break;
                }
                
                // 通知更新余额
                sendBroadcast(new Intent("notice.to.modifybalance"));
                
                Intent intent = new Intent();
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                // Opens the new question's detail by its id with type 1, then finishes this
                // screen.
                intent.setClass(AskQuestionActivity.this, QuestionDetailActivity.class);
                intent.putExtra("type", 1);
                intent.putExtra("param.question", question.getId());
                startActivity(intent);
                
                AskQuestionActivity.this.finish();
            }
        });
        askQuestionTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback<Question>() {

            @Override
            public void failCallback(Result<Question> result) {
                // An empty failure message gives a generic retry toast. Numeric codes 3 and 4 have
                // their own toasts, other numbers get a resource message, and any other text is
                // shown as received.
                if (Validators.isEmpty(result.getMessage())) {
                    ToastUtils.displayTextShort(AskQuestionActivity.this, "提问失败，请稍候重试");
                }
                else if (Validators.isNumber(result.getMessage())) {
                    int type = Integer.parseInt(result.getMessage());
                    switch (type) {
                        case 3:
                            ToastUtils.displayTextShort(AskQuestionActivity.this, "余额不足");
                            break;
                        case 4:
                            ToastUtils.displayTextShort(AskQuestionActivity.this, "图片保存异常");
                            break;
                        default:
                            ToastUtils.displayTextShort(AskQuestionActivity.this, getString(R.string.ti_jiao_wtcxwt));
                            break;
                    }
                }
                else {
                    ToastUtils.displayTextShort(AskQuestionActivity.this, result.getMessage());
                }
            }
        });
        
        // Type 1 sends credits as entered, and type 4 sends hundredths, so 5 becomes 500. Other
        // types send 0.
        long amount = 0;
        switch (askQuestionType) {
            case 1:
                amount = inputAmount;
                break;
            case 4:
                amount = inputAmount*100;
                break;
        }
        // Argument order: logged-in user, teacher id, subject id, text, file list, amount, account
        // code, type, agency id. Empty text is replaced by a fixed resource string, so a
        // photo-only question still carries text.
        askQuestionTask.execute(getLoginedUser(), questionToTeacherAccountId, selectSubject.getId(),
                Validators.isEmpty(content) ? getString(R.string.qing_jiao_gsbmjd) : content, fileNameList, amount, getLoginedUser().getAccountCode(), askQuestionType, questionToAgencyId);
    }
    
    /**
     * 发送问题到upyun
     */
    private void sendQuestionByUpyun() {
        // Uploads the full image and its _small variant to paths built from one new id, then sends
        // with the returned name as the only file. With no photo it sends directly.
        if (selectedImageUrlPath != null) {
            Map<String, String> localFilePath2SavePathMap = new LinkedHashMap<String, String>();
            String id = UUIDUtils.createId();
            localFilePath2SavePathMap.put(selectedImageUrlPath.replace(".jpg", "_small.jpg"),
                    FileUtils.getQuestionSmallImageUpyunPath(getLoginedUser().getAccountId(), id));
            localFilePath2SavePathMap.put(selectedImageUrlPath, FileUtils.getQuestionImageUpyunPath(getLoginedUser().getAccountId(), id));
            UploadFile2UpyunTask uploadFile2UpyunTask = new UploadFile2UpyunTask(AskQuestionActivity.this, false);
            uploadFile2UpyunTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback<String>() {

                @Override
                public void successCallback(Result<String> result) {
                    fileNameList = null;
                    if(result.getMessage() != null){
                        fileNameList = new ArrayList<String>();
                        // The name kept is the returned message minus its last five characters.
                        fileNameList.add(result.getMessage().substring(0, result.getMessage().length() - 5));
                    }
                    sendQuestion();
                }
            });
            uploadFile2UpyunTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback<String>() {

                @Override
                public void failCallback(Result<String> result) {
                    ToastUtils.displayTextShort(AskQuestionActivity.this, "文件上传失败！");
                }
            });
            uploadFile2UpyunTask.execute(localFilePath2SavePathMap);
        }
        else {
            sendQuestion();
        }
    }

    /** 拍照或从图库获取图片  **/
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Makes sure the temp folder exists before any copy into EDIT_PIC_TEMP below.
        File editFile = new File(Constants.EDIT_PIC_TEMP);
        File fileDir = editFile.getParentFile();
        if (!fileDir.exists()) {
            fileDir.mkdirs();
        }
        Bitmap bitmap = null;
        
        switch (requestCode) {
            case LOAD_IMAGE_FROM_ALBUM:
                if (Activity.RESULT_OK == resultCode) {
                    try {
                        // Only the first picked image is used; the album's selection list is read
                        // and cleared in one call.
                        ImageItem imageItem = (ImageItem) AlbumConfig.getSelListAndClear().get(0);
                        
                        String id = UUIDUtils.createId();
                        String newImagePath = FileUtils.getDrawableFileName(id);
                        // The picked image is compressed into a new file named from a fresh id,
                        // and that file becomes the selected path. A null bitmap shows a toast and
                        // returns before the editor is launched.
                        bitmap = ImageUtils.compressImage(this, imageItem.imagePath, newImagePath);
                        
                        if (bitmap == null) {
                            LogUtils.error("返回的结果bitmap是null");
                            ToastUtils.displayTextShort(AskQuestionActivity.this, "图片不存在");
                            selectedImageUrlPath = null;
                            return;
                        }
                        
                        selectedImageUrlPath = newImagePath;

                        FileUtils.copyFile(new File(newImagePath), new File(Constants.EDIT_PIC_TEMP));
                        FileUtils.copyFile(new File(Constants.EDIT_PIC_TEMP), new File(Constants.IMAGE_PATH_TEMP_ALBUMPIC));
                    }
                    catch (Throwable e) {
                        LogUtils.error(e.getMessage(),e);
                    }
                }
                break;
            case LOAD_IMAGE_FROM_CAMERA:
                if (Activity.RESULT_OK == resultCode) {
                    // The capture path is read from preferences under this key; an empty value is
                    // treated as a failed capture.
                    String imagePath = PreferenceModel.instance(this).getString("take.pic.temp.url", null);

                    if (Validators.isEmpty(imagePath)) {
                        LogUtils.error("拍照返回的结果result是null");
                        ToastUtils.displayTextShort(AskQuestionActivity.this, "拍照不成功，请重试！");
                        selectedImageUrlPath = null;
                        return;
                    }

                    try {
                        String id = UUIDUtils.createId();
                        String newImagePath = FileUtils.getDrawableFileName(id);
                        bitmap = ImageUtils.compressImage(this, imagePath, newImagePath);
                        if (bitmap == null) {
                            LogUtils.error("拍照图片压缩返回null");
                            ToastUtils.displayTextShort(AskQuestionActivity.this, "拍照不成功，请重试！");
                            selectedImageUrlPath = null;
                            return;
                        }
                        // After compression the raw capture is deleted, leaving only the
                        // compressed copy.
                        com.selmelia.andframe.bigapple.io.FileUtils.deleteFileOrDirectoryQuietly(imagePath);
                        
                        selectedImageUrlPath = newImagePath;

                        FileUtils.copyFile(new File(newImagePath), new File(Constants.EDIT_PIC_TEMP));
                        FileUtils.copyFile(new File(Constants.EDIT_PIC_TEMP), new File(Constants.IMAGE_PATH_TEMP_ALBUMPIC));
                    }
                    catch (Exception e) {
                        LogUtils.error(e);
                    }
                    
                } else {
                    // A capture that does not return RESULT_OK clears the selected path.
                    selectedImageUrlPath = null;
                }
                break;
            case DOODLE_REQUEST_DONE:
                if (Activity.RESULT_OK == resultCode) {
                    try {
                        switch (askQuestionType) {
                            case 1:
                            case 4:
                                // The edited output is copied to a fixed per-type file, named by
                                // the type number for 1 and 4 and by the agency id for 3, so a new
                                // edit replaces the earlier image of the same draft. Other types
                                // keep the compressed path.
                                FileUtils.copyFile(new File(Constants.IMAGE_PATH_TEMP_ALBUMPIC), new File(Constants.ASK_QUESTION_IMAGE_PATH + askQuestionType + ".jpg"));
                                selectedImageUrlPath = Constants.ASK_QUESTION_IMAGE_PATH + askQuestionType + ".jpg";
                                break;
                            case 3:
                                FileUtils.copyFile(new File(Constants.IMAGE_PATH_TEMP_ALBUMPIC), new File(Constants.ASK_QUESTION_IMAGE_PATH + questionToAgencyId + ".jpg"));
                                selectedImageUrlPath = Constants.ASK_QUESTION_IMAGE_PATH + questionToAgencyId + ".jpg";
                                break;
                            default:
                                break;
                        }
                
                        // 生成消息小图
                        ImageUtils.changeOppositeSize(selectedImageUrlPath, selectedImageUrlPath.replace(".jpg", "_small.jpg"), 200, 200, false);
                        
                        // The photo view shows the full-size edited copy. The 200 by 200 sibling
                        // made just above swaps .jpg for _small.jpg, so a name ending 4.jpg gets
                        // 4_small.jpg.
                        Bitmap bitmap1 = BitmapFactory.decodeFile(selectedImageUrlPath);
                        photo.setImageBitmap(bitmap1);
                        photo.setBackgroundDrawable(null);
                    }
                    catch (Exception e) {
                        LogUtils.error(e);
                    }
                }
                
                if (Activity.RESULT_OK != resultCode && photo.getDrawable() == null) {
                    // A cancelled edit that leaves no photo shown drops the picked path.
                    selectedImageUrlPath = null;
                }
                // Both temp files are removed after every editor result, so each later edit must
                // stage them again.
                com.selmelia.andframe.bigapple.io.FileUtils.deleteFileOrDirectoryQuietly(Constants.EDIT_PIC_TEMP);
                com.selmelia.andframe.bigapple.io.FileUtils.deleteFileOrDirectoryQuietly(Constants.IMAGE_PATH_TEMP_ALBUMPIC);
                break;
            default:
                break;
        }
        
        // Any successful album or camera result chains into the doodle editor using the staged
        // temp files. The editor's own result does not loop back, and the early returns above skip
        // this step.
        if (Activity.RESULT_OK == resultCode && DOODLE_REQUEST_DONE != requestCode) {
            Intent intent = new Intent();
            intent.setClass(this, DoodleMainActivity.class);
            intent.putExtra("doodle.image.input.path", Constants.EDIT_PIC_TEMP);
            intent.putExtra("doodle.image.output.path", Constants.IMAGE_PATH_TEMP_ALBUMPIC);
            intent.putExtra("type", 1);
            
            startActivityForResult(intent, DOODLE_REQUEST_DONE);
        }
        
    }

    @Override
    public void onBackPress() {
        String content = questionEdit.getEditableText().toString();

        if (Validators.isEmpty(content) && selectedImageUrlPath == null) {// 直接返回
            finish();
        }
        else {
            showSaveDraftAlertDialog();
        }
    }
    
    /**
     * 设置悬赏积分，代币
     */
    private void showSelectRewardDialog() {
        // checkedAmount is a one-slot array so the radio listener can record a preset that confirm
        // then applies. It starts at the current reward.
        final SelectRewardDialog selectRewardDialog = new SelectRewardDialog(AskQuestionActivity.this);
        final long[] checkedAmount = {inputAmount};
        switch (askQuestionType) {
            case 1:
                selectRewardDialog.setTitleStr(String.valueOf(account.getCredit()));
                selectRewardDialog.setTextStr(getString(R.string.wo_de_jf));
                selectRewardDialog.setTextArr(new String[]{getString(R.string.yi_ji_f),getString(R.string.wu_ji_f),getString(R.string.shi_ji_f)});
                break;
            case 4:
                // Type 4 shows the balance converted from hundredths, so 350 shows as 3.5.
                selectRewardDialog.setTitleStr(String.valueOf((account.getBalance()/100.0)));
                break;

        }
        selectRewardDialog.setConfirmBtnListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                selectRewardDialog.dismiss();
				FrameSubHelper0.showSoftInput(AskQuestionActivity.this, null, false);
       
                // A typed amount overrides the preset and is parsed with Long.parseLong, so it
                // must be all digits. An unaffordable amount stays in inputAmount with the label
                // unchanged unless the alert's cancel resets it to 0; checkParams repeats the
                // check before sending.
                inputAmount = checkedAmount[0];
                if (!StringUtils.isEmpty(selectRewardDialog.getInput())) {
                    inputAmount = Long.parseLong(selectRewardDialog.getInput());
                }
                
                switch (askQuestionType) {
                    case 1:
                        if (inputAmount > account.getCredit()) {
                            showRewardNotEnoughAlertDialog();
                        }
                        else {
                            addAwardText.setText(inputAmount + getString(R.string.ji_fen));
                        }
                    break;
                    case 4:
                            if (inputAmount > account.getBalance()/100.0) {
                                showRewardNotEnoughAlertDialog();
                            }
                            else {
                                addAwardText.setText(inputAmount + getString(R.string.peng_b));
                            }
                        break;
                }
            }
        });
        selectRewardDialog.setSelectGroupListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // A checked preset is held until confirm is pressed.
                switch (checkedId) {
                    // The three radio ids map to the first, second and third presets, 1, 5 and 10.
                    // Any other id leaves the pending amount unchanged.
                    case R.id.yi:
                        checkedAmount[0] = inputAmountArr[0];
                    break;
                    case R.id.wu:
                        checkedAmount[0] = inputAmountArr[1];
                    break;
                    case R.id.shi:
                        checkedAmount[0] = inputAmountArr[2];
                    break;
                }
                
            }
        });
        
        selectRewardDialog.show();
    }
    
    /**
     * 余额不足的AlertDialog
     */
    private void showRewardNotEnoughAlertDialog() {
        // In every branch the cancel button resets the reward to 0. For type 1, isZjstEdition
        // decides whether the other button finishes with FrameActivity.gotoTab set to 1 or starts
        // a share flow. For type 4 the other button opens the recharge screen.
        switch (askQuestionType) {
            case 1:
                
                if(ApplicationConfigHelper.isZjstEdition(this)){
                    WCConfirmDialog answerDialog = new WCConfirmDialog.Builder(AskQuestionActivity.this)
                        .setMessage(getString(R.string.ji_fen_zuhdwtzqjf))
                    .setLeftBtn(getString(R.string.qu_xiao), new View.OnClickListener() {
                            
                                @Override
                                public void onClick(View v) {
                                    inputAmount = 0;
                                }
                            })
                    .setRightBtn(getString(R.string.hui_da_wt), new View.OnClickListener() {
                                
                                    @Override
                                    public void onClick(View v) {
                                        AskQuestionActivity.this.finish();
                                        FrameActivity.gotoTab = 1;
                                    }
                            })
                    .create();
                    answerDialog.show();
                    
                } else {
                    WCConfirmDialog shareDialog = new WCConfirmDialog.Builder(AskQuestionActivity.this)
                        .setMessage(getString(R.string.ji_fen_zuyqhyzjf))
                    .setLeftBtn(getString(R.string.qu_xiao), new View.OnClickListener() {
                            
                                @Override
                                public void onClick(View v) {
                                    inputAmount = 0;
                                }
                            })
                    .setRightBtn(getString(R.string.yao_qing_hy), new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        //生成图标到sd卡
                                        FileUtils.downloadLogo(AskQuestionActivity.this);
                                        	
                                        // The logo file is written first because the share uses it
                                        // as its image, under Constants.UPDATE_APK_PATH.
                                        ShareSDK.initSDK(AskQuestionActivity.this);
                                        OnekeyShare oks = new OnekeyShare();
                                        //关闭sso授权
                                        oks.disableSSOWhenAuthorize(); 
                                        
                                        // title标题
                                        oks.setTitle(getString(R.string.app_name));
                                        // titleUrl是标题的网络链接
                                        oks.setTitleUrl("http://dayi.example");
                                        // text是分享文本
                                        oks.setText("作业答疑神器“答疑宝“升级啦，小伙伴们快来下载吧！http://dayi.example");
                                        oks.setImagePath(Constants.UPDATE_APK_PATH+"logo.jpg");
                                        oks.setUrl("http://dayi.example");
                                        // comment是我对这条分享的评论
                                        oks.setComment("超级赞");
                                        // site是分享此内容的网站名称
                                        oks.setSite(getString(R.string.app_name));
                                        // siteUrl是分享此内容的网站地址
                                        oks.setSiteUrl("http://dayi.example");
                                        
                                        oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {
                                            
                                            @Override
                                            public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
                                                // Two platform names get a title or site override
                                                // just before their share is sent.
                                                if("WechatMoments".equals(platform.getName())){
                                                    paramsToShare.setTitle("答疑宝");
                                                }
                                                
                                                if("WechatFavorite".equals(platform.getName())){
                                                    paramsToShare.setSite("答疑宝");
                                                }
                                                
                                                
                                            }
                                        });

                                        // 启动分享GUI
                                        oks.show(AskQuestionActivity.this);

                                    }
                            })
                    .create();
                    shareDialog.show();
                }
                
            break;
            case 4:
                WCConfirmDialog rechargeDialog = new WCConfirmDialog.Builder(AskQuestionActivity.this)
                    .setMessage(getString(R.string.peng_bi_bzqcz))
                .setLeftBtn(getString(R.string.qu_xiao), new View.OnClickListener() {
                        
                            @Override
                            public void onClick(View v) {
                                inputAmount = 0;
                            }
                        })
                .setRightBtn(getString(R.string.li_ji_cz), new View.OnClickListener() {
                            
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent();
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                                    intent.setClass(AskQuestionActivity.this, PayActivity.class);
                                    startActivity(intent);
                                }
                        })
                .create();
                rechargeDialog.show();
            break;
        }
    }
    
    // ////////////////草稿缓存处理///////////////////
    private void showSaveDraftAlertDialog() {
        // No discards the draft and the per-type image file, then finishes. Yes saves under the
        // type number for 1 and 4 or the agency id for 3, then finishes; other types finish
        // without saving.
        WCConfirmDialog saveDraftDialog = new WCConfirmDialog.Builder(AskQuestionActivity.this)
            .setMessage(getString(R.string.shi_fou_bcwcg))
            .setLeftBtn(getString(R.string.fou), new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    clearCache();
                    clearImage();
                    AskQuestionActivity.this.finish();
                }
            })
            .setRightBtn(getString(R.string.shi), new View.OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                        switch (askQuestionType) {
                            case 1:
                            case 4:
                                saveDraftCache(String.valueOf(askQuestionType));
                                break;
                            case 3:
                                saveDraftCache(questionToAgencyId);
                                break;
                        }
                        AskQuestionActivity.this.finish();
                    }
                })
            .create();
        saveDraftDialog.show();
    }
    
    private void saveDraftCache(String cacheKey) {
        String content = questionEdit.getEditableText().toString();
        // Old entries are cleared first so a field that is now empty keeps no stale value. Only
        // non-empty text, a set photo path and a non-zero reward are stored. Keys are name plus
        // account id plus draft key, so account abc with type 4 gives ask.question.contentabc4.
        clearDraftCache(cacheKey);
        if (!Validators.isEmpty(content)) {
            CacheUtils.setObjectToCache("ask.question.content" + getLoginedUser().getAccountId() + cacheKey, content);
        }
        if (selectedImageUrlPath != null) {
            CacheUtils.setObjectToCache("ask.question.photo"  + getLoginedUser().getAccountId() + cacheKey, selectedImageUrlPath);
        }
        if (0 != inputAmount) {
            CacheUtils.setObjectToCache("ask.question.reward"  + getLoginedUser().getAccountId() + cacheKey, inputAmount);
        }
    }
    
    /**
     * Deletes the fixed per-type edited-image file that onActivityResult writes after the doodle
     * editor.
     */
    private void clearImage(){
        switch (askQuestionType) {
        case 1:
        case 4:
            // 删除图片文件
            com.selmelia.andframe.bigapple.io.FileUtils.deleteFileOrDirectoryQuietly(Constants.ASK_QUESTION_IMAGE_PATH + askQuestionType + ".jpg");
            break;
        case 3:
            com.selmelia.andframe.bigapple.io.FileUtils.deleteFileOrDirectoryQuietly(Constants.ASK_QUESTION_IMAGE_PATH + questionToAgencyId + ".jpg");
            break;
    }
    }

    /**
     * Uses the same per-type key choice as saveDraftCache's callers and getDraftCache; if these
     * disagree, drafts can no longer be found or removed.
     */
    private void clearCache() {
        switch (askQuestionType) {
            case 1:
            case 4:
                clearDraftCache(String.valueOf(askQuestionType));
                break;
            case 3:
                clearDraftCache(questionToAgencyId);
                break;
        }
    }
    
    private void clearDraftCache(String cacheKey) {
        CacheUtils.removeObjectFromCache("ask.question.content" + getLoginedUser().getAccountId() + cacheKey);
        CacheUtils.removeObjectFromCache("ask.question.photo"  + getLoginedUser().getAccountId() + cacheKey);
        CacheUtils.removeObjectFromCache("ask.question.reward"  + getLoginedUser().getAccountId() + cacheKey);
    }
    
    /**
     * Types without a case always get null.
     */
    private Object getDraftCache(String cacheName) {
        Object cache = null;
        switch (askQuestionType) {
            case 1:
            case 4:
                cache = CacheUtils.getObjectFromCache(cacheName + getLoginedUser().getAccountId() + askQuestionType);
                break;
            case 3:
                cache = CacheUtils.getObjectFromCache(cacheName + getLoginedUser().getAccountId() + questionToAgencyId);
                break;
        }
        return cache;
    }
    
    @Override
    protected void onResume() {
        // Reloads credit and balance on every resume, such as after the recharge screen returns,
        // so reward checks use current values. A null lookup leaves the previous values.
        Account temp = AccountModel.instance(this).getAccountByAccountId(getLoginedUser().getAccountId());
        if (temp != null) {
            account.setBalance(temp.getBalance());
            account.setCredit(temp.getCredit());
        }
        super.onResume();
    }
}
