/*
 * Walks the user through adding a stranger as a friend by choosing one of several AlertDialogs
 * from the stranger's allow setting: added at once, send a verification request, refused, or
 * answer a question. Network results come back through inner callback classes. Their parseResponse
 * methods read the JSON retcode and result fields, and their callOnResponse or callOnFail methods
 * then edit the open dialog in place by swapping layouts, button texts and click listeners. The
 * cancelled flag is shared by the dialogs and the callbacks: showing the verify or question dialog
 * clears it, the back key sets it, and the answer and verify callbacks check it before touching
 * the dialog. One BackKeyListener instance is attached to every dialog opened here.
 */
package com.tencent.android.pad.im.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Pair;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.android.pad.common.AddFriendHelper;
import com.tencent.android.pad.face.FaceDrawable;
import com.tencent.android.pad.face.manager.FaceManager;
import com.tencent.android.pad.common.support.PageNavigator;
import com.tencent.android.pad.im.manager.ImManager;
import com.tencent.android.pad.imservice.BuddyService;
import com.tencent.android.pad.imservice.ImActivity;
import com.tencent.android.pad.paranoid.utils.DialogUtils;
import com.tencent.qplus.async.Callback;
import com.tencent.qplus.async.callback.BaseCallback;
import com.tencent.qplus.data.BaseQQInfo;
import com.tencent.qplus.data.ImException;
import com.tencent.qplus.data.StrangerInfo;
import com.tencent.qplus.parser.ResponseParser;
import com.tencent.qplus.log.Log;
import com.xiaozhu.tencent.android.pad.R;

import java.lang.reflect.Field;

import org.json.JSONObject;

/**
 * Abstract, so it only runs through a subclass; it holds the dialog flow and callbacks those
 * subclasses share.
 */
public abstract class AddFriendActivity extends ImActivity {

    public static final String TAG = "AddFriendActivity";

    /**
     * Read by AnswerCallback and VerifyRequestCallback in callOnResponse, so a response that
     * arrives after back was pressed leaves the dialog unchanged.
     */
    protected boolean cancelled;

    protected PageNavigator navigator;

    /**
     * A single instance, attached after show() to every dialog this class creates.
     */
    protected BackKeyListener backKeyListener = new BackKeyListener();

    protected AddFriendHelper friendHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        imEnabled = false;
        navigator = new PageNavigator(this);
        friendHelper = new AddFriendHelper();
    }

    /**
     * Takes over the back key for the add-friend dialogs instead of leaving it to the dialog's
     * default handling.
     */
    protected class BackKeyListener implements DialogInterface.OnKeyListener {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            // Returning true consumes the back press, so default dialog handling is skipped;
            // DialogUtils marks the dialog closable and the shared flag is set. Any other key
            // returns false and is handled normally.
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                DialogUtils.setDialogClosable(dialog, true);
                setCancelled(true);
                return true;
            }
            return false;
        }
    }

    /**
     * Used on the allow == 0 path in handleAllowResult, where the friend is added without
     * verification while the progress dialog stays on screen.
     */
    protected class AddFriendCallback extends BaseCallback<Void, Void> implements ResponseParser<Void> {
        private int answerResult = -1;
        private StrangerInfo strangerInfo;

        private ProgressDialog progressDialog;

        public AddFriendCallback(StrangerInfo strangerInfo, ProgressDialog pDialog) {
            this.strangerInfo = strangerInfo;
            this.progressDialog = pDialog;
        }

        @Override
        public void callOnResponse(Callback<Void> callback) {
            // The progress dialog is closed before the success dialog is built, so it is not left
            // on top of it.
            progressDialog.dismiss();
            showAddedNoVerify(strangerInfo);
        }

        @Override
        public Void parseResponse(String respContent, String... params) throws Exception {
            JSONObject json = new JSONObject(respContent);
            int retcode = json.getInt("retcode");
            if (retcode != 0) {
                throw new Exception();
            }
            return null;
        }

        @Override
        public void callOnFail(Callback<Throwable> callback) {
            // The toast uses the progress dialog's context. No other dialog is opened on failure,
            // so the user is left on the screen underneath.
            Toast.makeText(progressDialog.getContext(), "服务器忙,请稍后再试。", Toast.LENGTH_LONG).show();
            progressDialog.dismiss();
        }

        @Override
        public void storeResultTemp(Void result, String... key) {

        }
    }

    /**
     * 回调处理有答案添加/验证
     */
    class AnswerCallback extends BaseCallback<Integer, Void> implements ResponseParser<Integer> {
        /**
         * Starts at 1. If callOnResponse runs without a stored result, it takes the wrong-answer
         * branch.
         */
        private int answerResult = 1;
        private StrangerInfo strangerInfo;

        private AlertDialog dialog;
        private View view;

        public AnswerCallback(StrangerInfo strangerInfo, AlertDialog dialog, View view) {
            this.strangerInfo = strangerInfo;
            this.dialog = dialog;
            this.view = view;
        }

        @Override
        public void callOnResponse(Callback<Integer> callback) {
            // After a back press nothing is changed. A stored result other than 0 or 1 also leaves
            // the dialog as it is.
            if (!getCancelled()) {
                // 0 means the answer was accepted and the dialog switches to the success layout. 1
                // shows the wrong-answer text inline and restores the send button, so the user can
                // edit the answer and try again.
                if (answerResult == 0) {
                    // set finish button enable
                    dialog.getButton(AlertDialog.BUTTON_POSITIVE)
                            .setEnabled(true);
                    // 添加成功，进入完成按钮
                    showAddSuccess(strangerInfo, dialog, view);
                } else if (answerResult == 1) {
                    TextView resultText = (TextView) view
                            .findViewById(R.id.text_question_rs);
                    resultText.setText("答案错误");
                    resultText.setVisibility(View.VISIBLE);
                    Button btn = dialog
                            .getButton(AlertDialog.BUTTON_POSITIVE);
                    btn.setText("发送请求");
                    btn.setEnabled(true);
                }
            }
        }

        @Override
        public Integer parseResponse(String respContent, String... params) throws Exception {
            JSONObject json = new JSONObject(respContent);
            int retcode = json.getInt("retcode");
            if (retcode != 0) {
                throw new Exception();
            }
            JSONObject resultJson = json.getJSONObject("result");
            int result = resultJson.getInt("result");
            return result;
        }

        @Override
        public void callOnFail(Callback<Throwable> callback) {
            Toast
                    .makeText(view.getContext(), "服务器忙,请稍后再试。", Toast.LENGTH_SHORT)
                    .show();
            TextView resultText = (TextView) view
                    .findViewById(R.id.text_question_rs);
            resultText.setText("网络通信出错,请重试");
            resultText.setVisibility(View.VISIBLE);
            Button btn = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
            btn.setText("发送请求");
            btn.setEnabled(true);
        }

        @Override
        public void storeResultTemp(Integer result, String... key) {
            // Stores the parsed value for callOnResponse, which reads answerResult rather than its
            // callback argument.
            answerResult = result;
        }
    }

    /**
     * Holds the dialog and its inflated view so that, on success, it can switch the same dialog to
     * its request-sent state.
     */
    protected class VerifyRequestCallback extends BaseCallback<Void, Void> implements ResponseParser<Void> {
        private StrangerInfo strangerInfo;
        private AlertDialog dialog;
        private View dialogView;

        public VerifyRequestCallback(StrangerInfo strangerInfo, AlertDialog dialog, View dialogView) {
            this.strangerInfo = strangerInfo;
            this.dialog = dialog;
            this.dialogView = dialogView;
        }

        @Override
        public void callOnResponse(Callback<Void> callback) {
            if (!getCancelled()) {
                // The positive button is enabled again and becomes the close button through
                // showCloseButton.
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
                showCloseButton(dialog, dialogView);
            }
        }

        @Override
        public Void parseResponse(String respContent, String... params) throws Exception {
            JSONObject json = new JSONObject(respContent);
            int retcode = json.getInt("retcode");
            if (retcode != 0) {
                throw new Exception();
            }
            JSONObject resultJson = json.getJSONObject("result");
            int result = resultJson.getInt("result");
            if (result != 0) {
                throw new Exception();
            }
            return null;
        }

        @Override
        public void callOnFail(Callback<Throwable> callback) {
            // The dialog stays on the request form, and the send button is re-enabled with its
            // original text so the user can resend.
            Toast.makeText(dialogView.getContext(), "服务器忙,请稍后再试。", Toast.LENGTH_LONG).show();
            Button btn = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
            btn.setEnabled(true);
            btn.setText("发送请求");
        }

        @Override
        public void storeResultTemp(Void result, String... key) {

        }

    }

    /**
     * <p>
     * 通过回调显示验证问题
     * </p>
     */
    protected class QuestionCallback extends BaseCallback<Pair<Integer, String>, Void>
            implements ResponseParser<Pair<Integer, String>> {
        /**
         * Written by storeResultTemp and read by callOnResponse. callOnResponse dereferences it,
         * so it relies on a parsed pair having been stored first.
         */
        private Pair<Integer, String> questionResult;
        private TextView questionView;
        private Button confirmButton;
        private ProgressBar progressBar;

        public QuestionCallback(TextView questionView, Button confirmButton, ProgressBar progressBar) {
            this.questionView = questionView;
            this.confirmButton = confirmButton;
            this.progressBar = progressBar;
        }

        @Override
        public Pair<Integer, String> parseResponse(String respContent, String... params) throws Exception {
            JSONObject json = new JSONObject(respContent);

            int retcode = json.getInt("retcode");

            if (retcode != 0) {
                throw new Exception();
            }

            JSONObject resultJson = json.getJSONObject("result");

            int result = resultJson.getInt("result");
            String question = resultJson.getString("question");

            return new Pair<Integer, String>(result, question);
        }

        @Override
        public void storeResultTemp(Pair<Integer, String> result, String... params) {
            this.questionResult = result;
        }

        @Override
        public void callOnResponse(Callback<Pair<Integer, String>> callback) {
            // The spinner is hidden in both branches. A non-zero first value shows the no-question
            // text and leaves the send button disabled, as showAnswerQuestion set it. Only a 0
            // shows the question and enables sending.
            progressBar.setVisibility(View.GONE);

            if (questionResult.first != 0) {
                questionView.setText("对方未设置验证问题。");
            } else {
                questionView.setText(questionResult.second);
                confirmButton.setEnabled(true);
            }

        }

        @Override
        public void callOnFail(Callback<Throwable> callback) {
            // The send button is left disabled, so no answer can be sent from this dialog after a
            // failed fetch.
            progressBar.setVisibility(View.GONE);
            questionView.setText("获取验证问题失败。");
        }
    }

    /**
     * Called from AnswerCallback once the answer is accepted. It records the friend, swaps
     * layout_3 for layout_4 in the same dialog, and turns the buttons into done and start-chat.
     */
    protected void showAddSuccess(StrangerInfo strangerInfo, AlertDialog dialog, View view) {
        registerFriend(strangerInfo);
        view.findViewById(R.id.layout_3).setVisibility(View.GONE);
        view.findViewById(R.id.layout_4).setVisibility(View.VISIBLE);
        TextView text = (TextView) view.findViewById(R.id.textView3);

        // For example, nickname "A" and uin "10001" give "您成功添加A(10001)为好友", with no spaces.
        // showAddedNoVerify builds a spaced variant.
        StringBuffer sb = new StringBuffer();
        sb
                .append("您成功添加").append(strangerInfo.getNickname())
                .append("(").append(strangerInfo.getUin())
                .append(")")
                .append("为好友");
        text.setText(sb.toString());

        // On a dialog that is already shown, setButton only replaces the stored label and click
        // listener, so the visible text is also changed directly on the button view.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setText("完成");
        dialog.setButton(AlertDialog.BUTTON_POSITIVE, "完成", new AnswerDoneListener(this));
        dialog.setButton(AlertDialog.BUTTON_NEGATIVE,
                "发起会话",
                new AnswerChatListener(this, strangerInfo));
        // The question dialog hid its negative button through rebuildButtons(false); passing true
        // brings it back as the start-chat button.
        rebuildButtons(dialog, true);

        // Invalidate and re-layout the decor view so the swapped layouts and changed button params
        // take effect at once.
        dialog.getWindow().getDecorView().invalidate();
        dialog.getWindow().getDecorView().requestLayout();
    }

    /**
     * 调整对话框按钮布局
     *
     * @param dialog
     * @param isMoreButton
     *            true:显示正面和负面按钮; false:只显示正面按钮并居中
     */
    private void rebuildButtons(final AlertDialog dialog, boolean isMoreButton) {
        // The platform ids of the button bar's spacer views are not public, so they are looked up
        // by reflection on the nested id class of com.android.internal.R. Any exception here
        // aborts the remaining steps and is only logged. That covers a missing class or field, a
        // null field if no id class is found, a null view from findViewById, or a failed cast.
        try {
            Field leftSpacer = null;
            Field rightSpacer = null;
            Class<?>[] cls = Class.forName("com.android.internal.R").getDeclaredClasses();
            for (Class<?> c : cls) {
                if ("id".equals(c.getSimpleName())) {
                    leftSpacer = c.getDeclaredField("leftSpacer");
                    rightSpacer = c.getDeclaredField("rightSpacer");
                }
            }

            // The id fields are static, so get(null) reads them without an instance.
            int leftSpacerId = (Integer) leftSpacer.get(null);
            int rightSpacerId = (Integer) rightSpacer.get(null);

            Window dialogWindow = dialog.getWindow();

            View leftSpacerView = dialogWindow.findViewById(leftSpacerId);
            View rightSpacerView = dialogWindow.findViewById(rightSpacerId);

            // 显示正面和负面按钮
            if (isMoreButton) {
                Button negativeBut = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                negativeBut.setVisibility(View.VISIBLE);
                // The positive button takes the negative button's layout params, so the two are
                // sized alike.
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setLayoutParams(
                        negativeBut.getLayoutParams());

                // With both spacers gone, the two buttons share the whole button bar.
                leftSpacerView.setVisibility(View.GONE);
                rightSpacerView.setVisibility(View.GONE);
            }
            // 只显示正面按钮,居中
            else {
                Button positiveBut = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                Button negativeBut = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                negativeBut.setVisibility(View.GONE);

                // This cast assumes the button sits in a LinearLayout. Otherwise a
                // ClassCastException is thrown and caught below.
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) positiveBut
                        .getLayoutParams();

                layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
                // A weight of 0.5 with both spacers visible keeps the single button narrower and
                // centred between them.
                layoutParams.weight = 0.5f; // 这里可改变按钮的比例
                positiveBut.setLayoutParams(layoutParams);

                leftSpacerView.setVisibility(View.VISIBLE);
                rightSpacerView.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            Log.e("reBuildDialog", "reBuildDialog", e);
        }
    }

    /**
     * Used when the add succeeded without verification. The friend is recorded first, then a
     * separate completion dialog is shown.
     */
    protected void showAddedNoVerify(final StrangerInfo strangerInfo) {
        registerFriend(strangerInfo);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View layout =
                inflater.inflate(R.layout.buddy_add_noverify_dialog, null);
        builder.setView(layout);

        // For example, nickname "A" and uin "10001" give "您成功添加A (10001) 为好友".
        StringBuffer sb = new StringBuffer();
        sb
                .append("您成功添加").append(strangerInfo.getNickname())
                .append(" (").append(strangerInfo.getUin())
                .append(") 为好友");
        TextView text = (TextView) layout.findViewById(R.id.text_nickname);
        text.setText(sb.toString());
        text.requestLayout();

        builder.setTitle("添加好友");
        builder.setPositiveButton("完成", new NoVerifyDoneListener(this));
        builder.setNegativeButton("发起会话", new NoVerifyChatListener(this, strangerInfo));

        AlertDialog dialog = builder.create();
        dialog.show();
        // The key listener is attached after show(), so the shared back handling applies to this
        // dialog as well.
        dialog.setOnKeyListener(backKeyListener); // 返回键
    }

    /**
     * Entered for allow values 1 and 4. The EditText and the inflated view go to the send
     * listener, which gets the message and the view to switch later.
     */
    protected void showNeedVerify(final StrangerInfo strangerInfo) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        final View view =
                inflater.inflate(R.layout.buddy_add_needverify_dialog, null);
        builder.setView(view);

        // Nick Name
        ((TextView) view.findViewById(R.id.text_nickname))
                .setText(strangerInfo.getNickname());

        // uin
        ((TextView) view.findViewById(R.id.text_uin))
                .setText(strangerInfo.getUin());

        // Face
        FaceDrawable faceDrawable = FaceManager.getInstance().getFace(strangerInfo.getUin());
        // The face is fetched by uin and then marked with the stranger's online state and client
        // type before it is placed in the portrait view.
        faceDrawable.setOnlineStatus(strangerInfo.getOnlineState());
        faceDrawable.setClientType(strangerInfo.getCl());
        ((ImageView) view.findViewById(R.id.image_portait))
                .setImageDrawable(faceDrawable);

        final EditText editText = (EditText) view.findViewById(R.id.editText_verify);

        builder.setTitle("添加好友");
        builder.setPositiveButton("发送请求", new SendVerifyListener(this, editText, strangerInfo, view));

        AlertDialog dialog = builder.create();
        dialog.show();
        dialog.setOnKeyListener(backKeyListener); // 返回键
        // Cleared after show(), so an earlier back press cannot make callbacks for this new dialog
        // skip their updates.
        setCancelled(false);
    }

    /**
     * Display only: it shows who refused, and the single positive button closes it.
     */
    protected void showRefused(final StrangerInfo strangerInfo) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View layout =
                inflater.inflate(R.layout.buddy_add_refuse_dialog, null);
        builder.setView(layout);

        // Nick Name
        ((TextView) layout.findViewById(R.id.text_nickname))
                .setText(strangerInfo.getNickname());
        // uin
        ((TextView) layout.findViewById(R.id.text_uin))
                .setText(strangerInfo.getUin());

        // Face
        FaceDrawable faceDrawable = FaceManager.getInstance().getFace(strangerInfo.getUin());
        faceDrawable.setOnlineStatus(strangerInfo.getOnlineState());
        faceDrawable.setClientType(strangerInfo.getCl());
        ((ImageView) layout.findViewById(R.id.image_portait))
                .setImageDrawable(faceDrawable);

        builder.setTitle("添加好友");
        builder.setPositiveButton("关闭", new RefusedCloseListener(this));

        AlertDialog dialog = builder.create();
        dialog.show();
        dialog.setOnKeyListener(backKeyListener); // 返回键
    }

    /**
     * Entered for allow value 3. The dialog opens with the question still loading and sending
     * disabled; QuestionCallback fills in the question and enables sending.
     */
    protected void showAnswerQuestion(final StrangerInfo strangerInfo) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        final View layout =
                inflater.inflate(R.layout.buddy_answer_and_add_dialog, null);
        builder.setView(layout);
        final ProgressBar progressBar =
                (ProgressBar) layout.findViewById(R.id.progressBar);

        FaceDrawable faceDrawable = FaceManager.getInstance().getFace(strangerInfo.getUin());
        faceDrawable.setOnlineStatus(strangerInfo.getOnlineState());
        faceDrawable.setClientType(strangerInfo.getCl());
        ((ImageView) layout.findViewById(R.id.buddy_icon))
                .setImageDrawable(faceDrawable);

        ((TextView) layout.findViewById(R.id.buddy_name))
                .setText(strangerInfo.getNickname());
        ((TextView) layout.findViewById(R.id.tips))
                .setText(strangerInfo.getUin());

        final TextView questionText = (TextView) layout.findViewById(R.id.text_question);
        questionText.setText("正在获取验证问题");
        final EditText answerEdit = (EditText) layout.findViewById(R.id.editText_answer);
        final TextView answerResult =
                (TextView) layout.findViewById(R.id.text_question_rs);

        answerEdit.setOnTouchListener(new AnswerTouchListener(this, answerEdit, answerResult));

        builder.setTitle("添加好友");
        builder.setPositiveButton("发送请求", new SendAnswerListener(this, answerEdit, strangerInfo, layout));

        builder.setNegativeButton("发起会话", new AnswerChatStartListener(this));

        AlertDialog answerDialog = builder.create();
        answerDialog.show();

        // The button is fetched after show(), because AlertDialog creates its button views when it
        // is first shown. It stays disabled until a question is loaded.
        Button btn = answerDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        btn.setEnabled(false);

        // Hides the start-chat button and centres the send button. showAddSuccess later calls
        // rebuildButtons(true) to restore it.
        rebuildButtons(answerDialog, false);
        answerDialog.getWindow().getDecorView().requestLayout();
        answerDialog.setOnKeyListener(backKeyListener); // 返回键
        // Reset before the question request is sent, so a back press on an earlier dialog does not
        // suppress this dialog's answer result.
        setCancelled(false);

        // 获取好友的问题
        QuestionCallback qc = new QuestionCallback(questionText, btn, progressBar);
        // The same QuestionCallback object is passed twice. Its parseResponse, storeResultTemp and
        // callOnResponse share the questionResult field.
        BuddyService.getQuestion(qc, strangerInfo, qc);
    }

    /**
     * The success toast is shown before the contact manager is touched. If there is no contact
     * manager, the local add is skipped, and an ImException from addFriend is ignored.
     */
    protected void registerFriend(StrangerInfo strangerInfo) {
        Toast.makeText(this, "加好友成功", Toast.LENGTH_LONG).show();
        try {
            if (ImManager.getContactManager() != null) {
                ImManager.getContactManager().addFriend(strangerInfo);
            }
        } catch (ImException e) {
        }
    }

    /**
     * Only case 0 keeps the progress dialog visible while the add request runs; AddFriendCallback
     * closes it later. Every other case closes it first and opens a dialog. Values 1 and 4 lead to
     * the same verify dialog. Any value outside 0 to 4 matches no case, so nothing happens and the
     * progress dialog is left showing.
     */
    protected void handleAllowResult(int allow, StrangerInfo strangerInfo, ProgressDialog pDialog) {
        switch (allow) {
            case 0: // 0 : 允许任何人添加自己为好友
                pDialog.show();
                BuddyService.addFriend(strangerInfo, new AddFriendCallback(strangerInfo, pDialog));
                break;
            case 1: // 1 : 需要验证消息
                pDialog.dismiss();
                showNeedVerify(strangerInfo);
                break;
            case 2: // 2 : 拒绝任何人添加自己为好友
                pDialog.dismiss();
                showRefused(strangerInfo);
                break;
            case 3: // 3 : 回答问题
                pDialog.dismiss();
                showAnswerQuestion(strangerInfo);
                break;
            case 4: // 4 : 显示验证请求对话框
                pDialog.dismiss();
                showNeedVerify(strangerInfo);
                break;
        }
    }

    /**
     * Public so listeners outside this class can set the flag that the callbacks here check.
     */
    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    public boolean getCancelled() {
        return cancelled;
    }

    /**
     * <p>
     * 切换到请求已发送的界面并显示关闭按钮
     * </p>
     *
     */
    protected void showCloseButton(AlertDialog dialog, View view) {
        // The switch happens inside the same dialog: layout_1 holds the request form and layout_2
        // the sent state. As in showAddSuccess, both the button view text and the stored button
        // are replaced.
        view.findViewById(R.id.layout_1)
                .setVisibility(View.GONE);
        view.findViewById(R.id.layout_2)
                .setVisibility(View.VISIBLE);

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setText("关闭");
        dialog.setButton(AlertDialog.BUTTON_POSITIVE,
                "关闭",
                new VerifySentCloseListener(this));

        dialog.getWindow().getDecorView().invalidate();
        dialog.getWindow().getDecorView().requestLayout();
    }

    /**
     * 根据对方的加好友设置处理后续流程
     */
    protected class AllowCheckCallback extends BaseCallback<BaseQQInfo, Void> {
        /**
         * This StrangerInfo is the object whose getAllow() is read once the check returns.
         */
        private StrangerInfo strangerInfo;
        private ProgressDialog pDialog;

        public AllowCheckCallback(StrangerInfo strangerInfo, ProgressDialog pDialog) {
            this.strangerInfo = strangerInfo;
            this.pDialog = pDialog;
        }

        @Override
        public void callOnResponse(Callback<BaseQQInfo> callback) {
            // The allow value comes from the held StrangerInfo, and the callback argument is
            // unused. If it is null, no branch runs and the progress dialog stays showing.
            Integer allow = strangerInfo.getAllow();
            if (allow != null) {
                handleAllowResult(allow, strangerInfo, pDialog);
            }
        }

        @Override
        public void callOnFail(Callback<Throwable> callback) {
            // Failure only closes the progress dialog; no message or other dialog follows.
            pDialog.dismiss();
        }

    }
}
