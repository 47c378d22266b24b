/*
 * Shows and edits the logged-in account's profile: the round portrait, a three-row list with
 * nickname, phone and personal intro, a change-password row, a set-or-change withdraw-password
 * row, and a log-out row. A new portrait comes from the album or camera and goes through a crop
 * screen that writes the big profile file. That file is then shrunk into the small one, and
 * ProfileHelper uploads both. ProfileHelper's broadcast "notice.to.update.head" makes the receiver
 * here redraw the portrait. Nickname and intro edits come back from SubContentActivity and are
 * sent with ModifyAccountTask, then copied into the shared account field, the list and the local
 * account table. The adapters draw their rows from that same account field.
 */
package com.selmelia.wpchat.android.activity.profile;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.asynctask.callback.AsyncTaskFailCallback;
import com.selmelia.andframe.bigapple.asynctask.callback.AsyncTaskSuccessCallback;
import com.selmelia.andframe.bigapple.asynctask.helper.Result;
import com.selmelia.andframe.bigapple.io.FileUtils;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.ContextUtils;
import com.selmelia.andframe.bigapple.utils.ToastUtils;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.base.wpcf.util.StringUtils;
import com.selmelia.wpchat.android.BaseTitleActivity;
import com.selmelia.wpchat.android.LoginActivity;
import com.selmelia.wpchat.android.R;
import com.selmelia.wpchat.android.activity.ImageActivity;
import com.selmelia.wpchat.android.activity.frame.FrameActivity;
import com.selmelia.wpchat.android.adapter.MineListAdapter;
import com.selmelia.wpchat.android.adapter.ProfileItemAdapter;
import com.selmelia.wpchat.android.asynctask.user.ModifyAccountTask;
import com.selmelia.wpchat.android.db.AccountDaoAdapter;
import com.selmelia.wpchat.android.db.LoginUserDaoAdapter;
import com.selmelia.wpchat.android.entity.Account;
import com.selmelia.wpchat.android.helper.ApplicationConfigHelper;
import com.selmelia.wpchat.android.interfaces.Callback;
import com.selmelia.wpchat.android.model.ActivityManager;
import com.selmelia.wpchat.android.model.LoginModel;
import com.selmelia.wpchat.android.model.user.AccountModel;
import com.selmelia.wpchat.android.util.BitmapUtils;
import com.selmelia.wpchat.android.util.BroadcastUtils;
import com.selmelia.wpchat.android.util.CacheUtils;
import com.selmelia.wpchat.android.util.ImageContextUtils;
import com.selmelia.wpchat.android.util.ImageUtils;
import com.selmelia.wpchat.android.util.LogUtils;
import com.selmelia.wpchat.android.util.ReceiverUtils;
import com.selmelia.wpchat.android.widget.wcdialog.WCSelectImageDialog;

/** 个人资料管理 **/
public class ProfileActivity extends BaseTitleActivity {
    /**
     * REALNAME and REMARK are sent to ModifyAccountTask as the name of the field being changed,
     * and the success callback in modifyAccount compares against them to decide which account
     * property to update.
     */
    public static final String      REALNAME       = "realname";
    public static final String      REMARK         = "remark";
    public static final String      PASSWORD       = "password";
    public static final String      WITHDRAWPASSWORD = "drawpassword";
    /**
     * Request codes dispatched in onActivityResult. Album and camera each get their own crop code
     * so that, after cropping, only the camera path deletes its temporary capture file.
     */
    private static final int        LOAD_IMAGE_FROM_ALBUM = 1;
    private static final int        REQUEST_CUT_IMAGE_4_ALBUM = 2;
    private static final int        LOAD_IMAGE_FROM_CAMERA = 3;
    private static final int        REQUEST_CUT_IMAGE_4_CAMERA   = 4;
    private static final int        REQUEST_REALNAME = 11;
    private static final int        REQUEST_PASSWORD = 12;
    private static final int        REQUEST_WITHDRAWPASSWORD = 13;
    private static final int        REQUEST_REMARK = 15;
    @InjectView(R.id.portraitImage)
    private ImageView               portraitImage;
    @InjectView(R.id.listView1)
    private ListView                listView1;
    @InjectView(R.id.listView2)
    private ListView                listView2;
    @InjectView(R.id.listView3)
    private ListView                listView3;
    @InjectView(R.id.listView4)
    private ListView                listView4;
    @InjectView(R.id.btn)
    private Button                  btn;
    private ProfileItemAdapter       baseAdapter1;
    private MineListAdapter            baseAdapter2;
    private MineListAdapter            baseAdapter3;
    private MineListAdapter            baseAdapter4;
    /**
     * Target file of the camera capture. It is set when the camera option is chosen and read when
     * the camera and crop results return. It is kept in the saved-instance bundle because the
     * activity can be recreated while the camera app is in front.
     */
    private Uri                     captureResultUri;
    private BroadcastReceiver       headUpdateReceiver;
    private AccountDaoAdapter accountDaoAdapter;
    /**
     * Loaded in onCreate and read by the list adapters every time a row is drawn. modifyAccount
     * and the withdraw-password result update it so the rows redraw with new values.
     */
    private Account                 account        = new Account();
    /**
     * Passed to LoginModel.logout, which runs the log-out callback through it.
     */
    private final Handler           handler        = new Handler();

    @Override
    protected TitleBarWraper initTitle() {
        return new TitleBarWraper(getString(R.string.ge_ren_zl), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProfileActivity.this.finish();
            }
        });
    }

    /**
     * On a fresh start savedState is null and captureResultUri keeps its value; otherwise the URI
     * string saved by saveIfdestroy is parsed back.
     */
    private void loadIfdestroy(Bundle savedState) {
        if (savedState != null && savedState.getString("captureResultUri") != null) {
            captureResultUri = Uri.parse(savedState.getString("captureResultUri"));
        }
    }

    /**
     * Nothing is stored when no camera capture is pending, so loadIfdestroy finds no key and
     * leaves the field alone.
     */
    private void saveIfdestroy(Bundle outState) {
        if (captureResultUri != null) {
            outState.putString("captureResultUri", captureResultUri.toString());
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        saveIfdestroy(outState);
    }

    @Override
    protected void onCreate(Bundle savedState) {
        super.onCreate(savedState);

        loadIfdestroy(savedState);

        setContentView(R.layout.profile);
        // Must run before initWidgits, because the adapter callbacks read account when the lists
        // first draw.
        account = AccountModel.instance(this).getAccountByAccountId(getLoginedUser().getAccountId());
        accountDaoAdapter = new AccountDaoAdapter(this);

        initWidgits();
    }

    private void initWidgits() {
        // Reloads the portrait from getLoginedUser().getHeadIcon(). ProfileHelper points that icon
        // at the new small file before it broadcasts, so the redraw shows the uploaded picture.
        headUpdateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                BitmapUtils.loadImg4RoundPhotoUrl(context, portraitImage, getLoginedUser().getHeadIcon(), false);
            }
        };
        ReceiverUtils.registerReceiver(this, headUpdateReceiver, "notice.to.update.head");

        BitmapUtils.loadImg4RoundPhotoUrl(this, portraitImage, getLoginedUser().getHeadIcon(), false);
        // Opens ImageActivity in profile-picture mode with the account id and the current head
        // icon URL.
        portraitImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent();
                intent.setClass(ProfileActivity.this, ImageActivity.class);
                intent.putExtra("account.id", getLoginedUser().getAccountId());
                intent.putExtra("param.show.type", ImageActivity.PARAM_SHOW_TYPE_BY_PROFILEPIC);
                intent.putExtra("param.profilepic.url", getLoginedUser().getHeadIcon());
                startActivity(intent);
            }
        });

        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The picked picture is written to files and uploaded, so the dialog is only
                // offered when there is both a network and an SD card.
                if (!ContextUtils.hasNetwork(ProfileActivity.this)) {
                    ToastUtils.displayTextShort(ProfileActivity.this, getString(R.string.qing_xian_ljwl));
                    return;
                }

                if (!ContextUtils.hasSdCard()) {
                    ToastUtils.displayTextShort(ProfileActivity.this, getString(R.string.qing_an_zsdk));
                    return;
                }

                WCSelectImageDialog selectPhotoDialog = new WCSelectImageDialog.Builder(ProfileActivity.this)
                        .setFirstBtnListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View arg0) {
                                // The album result comes back with requestCode
                                // LOAD_IMAGE_FROM_ALBUM, carrying the picked image in the intent
                                // data.
                                ImageContextUtils.getMediaStoreImage(ProfileActivity.this, LOAD_IMAGE_FROM_ALBUM);
                            }
                        }).setSecondBtnListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View arg0) {
                                // The returned URI is kept because the camera result intent is not
                                // used to locate the photo; onActivityResult crops
                                // captureResultUri instead.
                                captureResultUri = ImageContextUtils.getImageFromCamera(ProfileActivity.this, LOAD_IMAGE_FROM_CAMERA);
                            }
                        }).create();
                selectPhotoDialog.show();
            }
        });

        // Three rows. Row 0 is the nickname, row 1 is the phone (its button is disabled, so it
        // cannot be edited here), and row 2 is the intro, shown as a placeholder string when
        // empty. Rows 0 and 2 open SubContentActivity for a result.
        baseAdapter1 = new ProfileItemAdapter(this) {
            @Override
            public void setupViewItem(int position, ViewItem viewItem) {
                Button btn = viewItem.getBtn();
                TextView leftText = viewItem.getLeftText();

                TextView rightText = viewItem.getRightText();
                rightText.setVisibility(View.VISIBLE);

                switch (position) {
                case 0:
                    leftText.setText(getString(R.string.ni_cheng));
                    rightText.setText(account.getRealName());
                    btn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            Intent intent = new Intent();
                            // The static SubContentActivity.modifyField is set before launch; here
                            // 1 goes with the nickname row and 2 with the intro row.
                            SubContentActivity.modifyField = 1;
                            intent.setClass(ProfileActivity.this, SubContentActivity.class);
                            intent.putExtra("title", getString(R.string.xiu_gai_nc));
                            intent.putExtra("content", account.getRealName());
                            startActivityForResult(intent, REQUEST_REALNAME);
                        }
                    });
                    break;
                case 1:
                    btn.setEnabled(false);
                    leftText.setText(getString(R.string.shou_ji_hm));
                    rightText.setText(account.getPhone());
                    break;
                case 2:
                    leftText.setText(getString(R.string.ge_ren_js));
                    rightText.setText(Validators.isEmpty(account.getRemark()) ? getString(R.string.wei_tian_x) : account.getRemark());
                    btn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            Intent intent = new Intent();
                            SubContentActivity.modifyField = 2;
                            intent.setClass(ProfileActivity.this, SubContentActivity.class);
                            intent.putExtra("title", getString(R.string.xiu_gai_grjs));
                            intent.putExtra("content", account.getRemark());
                            startActivityForResult(intent, REQUEST_REMARK);
                        }
                    });
                    break;
                }
            }

            @Override
            public int getCount() {
                return 3;
            }
        };
        listView1.setAdapter(baseAdapter1);
        
        // In the edition ApplicationConfigHelper.isZjstEdition reports, the change-password list
        // is hidden. Its adapter is still attached below.
        if (ApplicationConfigHelper.isZjstEdition(this)) {
            listView2.setVisibility(View.GONE);
        }
        
        // Single row that opens ModifyPwdActivity with type 0 and the logged-in user's current
        // password. No result is expected.
        baseAdapter2 = new MineListAdapter(this) {
            @Override
            public void setupViewItem(int position, ViewItem viewItem) {
                Button btn = viewItem.getBtn();

                TextView leftText = viewItem.getLeftText();
                leftText.setText(getString(R.string.xiu_gai_mm));
                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        Intent intent = new Intent();
                        intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                        intent.putExtra("content", getLoginedUser().getPassword());
                        intent.putExtra("type", 0);
                        intent.setClass(ProfileActivity.this, ModifyPwdActivity.class);
                        startActivity(intent);
                    }
                });
            }

            @Override
            public int getCount() {
                return 1;
            }
        };
        listView2.setAdapter(baseAdapter2);

        // The row's label and target depend on the account's withdraw password. When it is empty,
        // SetWithdrawPswActivity is started for a result so onActivityResult can reload it.
        // Otherwise ModifyPwdActivity is started with type 1 and the current value. One intent is
        // built per row draw and captured by whichever listener is attached.
        baseAdapter3 = new MineListAdapter(this) {
            @Override
            public void setupViewItem(int position, ViewItem viewItem) {
                Button btn = viewItem.getBtn();

                TextView leftText = viewItem.getLeftText();
                Intent intent = new Intent();
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);

                if (StringUtils.isEmpty(account.getDrawPassword())) {
                    leftText.setText(getString(R.string.she_zhi_txmm));
                    btn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            intent.setClass(ProfileActivity.this, SetWithdrawPswActivity.class);
                            startActivityForResult(intent, REQUEST_WITHDRAWPASSWORD);
                        }
                    });
                } else {
                    leftText.setText(getString(R.string.xiu_gai_txmm));
                    btn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            intent.putExtra("content", account.getDrawPassword());
                            intent.putExtra("type", 1);
                            intent.setClass(ProfileActivity.this, ModifyPwdActivity.class);
                            startActivity(intent);
                        }
                    });
                }
            }

            @Override
            public int getCount() {
                return 1;
            }
        };
        listView3.setAdapter(baseAdapter3);

        // Log-out row. LoginModel.logout is asked to log out first. Its callback resets
        // FrameActivity's tab to 0, closes FrameActivity and opens LoginActivity. It then clears
        // the caches and turns off auto-login for the user's stored login record.
        baseAdapter4 = new MineListAdapter(this) {
            @Override
            public void setupViewItem(int position, ViewItem viewItem) {
                Button btn = viewItem.getBtn();

                TextView leftText = viewItem.getLeftText();
                leftText.setText(getString(R.string.tui_chu_dl));
                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        LoginModel.logout(ProfileActivity.this, handler, new Callback() {

                            @Override
                            public void callback() {
                                FrameActivity.gotoTab = 0;
                                ActivityManager.finishActivity(FrameActivity.class);

                                Intent intent = new Intent(ProfileActivity.this, LoginActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                                Bundle bundle = new Bundle();
                                intent.putExtras(bundle);
                                startActivity(intent);

                                CacheUtils.clearAll();

                                // 自动登录修改
                                new LoginUserDaoAdapter(ProfileActivity.this).modifyLoginUserAutoLogin(false, getLoginedUser().getUsername());
                            }
                        });
                    }
                });
            }

            @Override
            public int getCount() {
                return 1;
            }
        };

        listView4.setAdapter(baseAdapter4);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // -1 is Activity.RESULT_OK. Cancelled or failed results are dropped entirely, and
        // super.onActivityResult is not called for them.
        if (resultCode == -1) {
            if (LOAD_IMAGE_FROM_ALBUM == requestCode) {
                // The picked album image is sent to the crop screen, whose output path is the
                // account's big profile file. The crop result then arrives with
                // REQUEST_CUT_IMAGE_4_ALBUM.
                ImageContextUtils.getCutImage(this, data.getData(), REQUEST_CUT_IMAGE_4_ALBUM, ImageUtils.getProfilePathBig(getLoginedUser().getAccountId()));
            } else if (LOAD_IMAGE_FROM_CAMERA == requestCode) {
                // Crops the camera file saved at captureResultUri into the same big profile path.
                ImageContextUtils.getCutImage(this, captureResultUri, REQUEST_CUT_IMAGE_4_CAMERA, ImageUtils.getProfilePathBig(getLoginedUser().getAccountId()));
            } else if (requestCode == REQUEST_CUT_IMAGE_4_ALBUM || requestCode == REQUEST_CUT_IMAGE_4_CAMERA) {
                // Both crop codes meet here. The big file is decoded and, if that works, rescaled
                // to 100x100 into the small profile file, so ProfileHelper has both files to
                // upload. If decoding gives null, the portrait reload and the upload are skipped.
                Bitmap b = null;
                try {
                    b = BitmapFactory.decodeFile(ImageUtils.getProfilePathBig(getLoginedUser().getAccountId()));
                    if (b != null) {
                        BitmapUtils.saveBitmap2FileName(b, ImageUtils.getProfilePathSmall(getLoginedUser().getAccountId()), 100, 100);
                    }
                } catch (Exception e) {
                    LogUtils.error(e);
                }

                if (b != null) {
                    // The portrait redraws from the current head icon now. The receiver redraws it
                    // again once the upload's broadcast arrives.
                    BitmapUtils.loadImg4RoundPhotoUrl(this, portraitImage, getLoginedUser().getHeadIcon(), false);
                    ProfileHelper.uploadHead(this, getLoginedUser());
                }

                // The camera capture is deleted after its crop whether or not the decode
                // succeeded; the album source is left alone.
                if (requestCode == REQUEST_CUT_IMAGE_4_CAMERA) {
                    FileUtils.deleteFileOrDirectoryQuietly(captureResultUri.getPath());
                }
            } else {
                // Other request codes come from SubContentActivity or SetWithdrawPswActivity. The
                // edited text is read from their "content" extra.
                final String text = data.getStringExtra("content");

                switch (requestCode) {
                case REQUEST_REALNAME:
                    modifyAccount(REALNAME, text);
                    break;
                case REQUEST_WITHDRAWPASSWORD:
                    // Refresh so the withdraw-password row is redrawn after the set-password page
                    // returns, with the password the set-password page stored.
                    account.setDrawPassword(AccountModel.instance(this).getAccountByAccountId(getLoginedUser().getAccountId()).getDrawPassword());
                    baseAdapter3.notifyDataSetChanged();
                    break;
                case REQUEST_REMARK:
                    modifyAccount(REMARK, text);
                default:
                    break;
                }
                // Reached only for results with edited text, not for the image requests above.
                super.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /**
     * An empty field name does nothing. Otherwise the task sends the user, the new text and the
     * field name. On success the matching account property is set and row list 1 redraws. For
     * example, REALNAME with "Tom" makes row 0 show "Tom" and also sends the real-name broadcast.
     * In both cases the whole account is then saved to the local table. On failure a long toast
     * says the modification failed, and account stays unchanged.
     */
    private void modifyAccount(final String updateStr , final String text) {
        if (!Validators.isEmpty(updateStr)) {
            ModifyAccountTask modifyAccountTask = new ModifyAccountTask(this, false);
            modifyAccountTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback<Object>() {
                @Override
                public void successCallback(Result<Object> result) {
                    if (updateStr.equals(REALNAME)) {
                        account.setRealName(text);
                        baseAdapter1.notifyDataSetChanged();
                        BroadcastUtils.sendRealnameModify(ProfileActivity.this);
                    } else if(updateStr.equals(REMARK)) {
                        account.setRemark(text);
                        baseAdapter1.notifyDataSetChanged();
                    }
                    accountDaoAdapter.modifyAccount(account);
                }
            });
            modifyAccountTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback<Object>() {
                @Override
                public void failCallback(Result<Object> result) {
                    ToastUtils.displayTextLong(ProfileActivity.this, "修改失败");
                }
            });
            modifyAccountTask.execute(getLoginedUser(), text, updateStr);
        }
    }

    /**
     * Registers the head-update receiver on every resume as well as in initWidgits; onDestroy
     * unregisters it.
     */
    @Override
    public void onResume() {
        super.onResume();
        ReceiverUtils.registerReceiver(this, headUpdateReceiver, "notice.to.update.head");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ReceiverUtils.unregisterReceiver(this, headUpdateReceiver);
    }
}
