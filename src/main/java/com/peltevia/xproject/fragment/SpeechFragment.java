/*
 * Runs a feedback chat screen where the user sends typed text or a recorded voice clip to the
 * server and reads the exchange history. onCreateView builds state and views, loads history on a
 * background thread and starts a 60 s refresh timer. Background network threads never touch views:
 * they report through the single handler, which rebuilds chatList and the adapter on its own
 * thread. A recording runs from a long press on the mic until release, screen off, a switch back
 * to text, or the 60 s limit; each of these stops it the same way, then uploads clips of at least
 * 3 s and sends them as feedback. History always loads from index 0, and pageSize widens by 15 on
 * each pull or timed refresh and narrows again when fewer rows come back or the load fails.
 */
package com.peltevia.xproject.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.peltevia.xproject.R;
import com.peltevia.xproject.adapter.MyChatAdapter;
import com.peltevia.xproject.bean.HisFeedBackBean;
import com.peltevia.xproject.common.ActivityInfoHelper;
import com.peltevia.xproject.common.CommonMethod;
import com.peltevia.xproject.common.DialogFartory;
import com.peltevia.xproject.common.ReceiverActions;
import com.peltevia.xproject.common.RecordAudio;
import com.peltevia.xproject.common.ScreenListener;
import com.peltevia.xproject.common.ScreenListener.ScreenStateListener;
import com.peltevia.xproject.net.DownLoadInfo;
import com.peltevia.xproject.net.HttpHelper;
import com.peltevia.xproject.sharetools.SharePreHelper;
import com.peltevia.xproject.view.MyProgressDialog;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 语音提交
 */
@SuppressLint("InflateParams")
public class SpeechFragment extends Fragment implements OnClickListener {
    /**
     * The what codes the handler switches on; each background task reports its result through one
     * of these pairs.
     */
    private static final int SEND_MSG_SUCCESS = 256;
    private static final int SEND_MSG_FAIL = 257;

    private static final int GET_HISTORYMSG_SUCCESS = 512;
    private static final int GET_HISTORYMSG_FAIL = 513;

    private static final int CACL_TIME = 768;
    private static final int CACL_TIME_DONE = 769;

    /**
     * Handed with the handler to the two-button dialog; the handler's CALL_PHONE case places the
     * call.
     */
    private static final int CALL_PHONE = 1024;

    /**
     * True from a long press on the mic until a stop path runs; each stop path checks and clears
     * it first, so the stop steps run once per recording.
     */
    private boolean isSpeakFlag;

    private TextView specchTime; // 时长显示控件
    /**
     * Elapsed recording time in milliseconds, raised by 100 on the timer thread and read on the
     * handler's thread.
     */
    private long time;
    private ImageView speakMicBtn; // 显示话筒及状态的控件
    private Timer timer; // 控制时长与话筒状态的计时器

    private Button sendMsgBtn; // 发送信息按钮
    private EditText inputMegEt; // 输入框

    private RecordAudio recordAudio;
    private String sdCardPath; // 存放录音的路径

    private RelativeLayout speechMainLayout; // 整个布局的父控件
    private boolean expanded; // 切换语音模式的标识
    private ImageView switchSendTypeBtn; // 切换语音发送与文字发送的按钮

    private ImageView callPhoneBtn; // 拨打热线电话

    private ListView chatListView;
    /**
     * Rows for the adapter, each a map with keys person, type, text or uri, time and sendTime;
     * person 0 is the user's own side.
     */
    private ArrayList<HashMap<String, Object>> chatList;
    private MyChatAdapter myChatApapter;
    /**
     * Filled by the history thread's parse and read by the handler when the success message
     * arrives.
     */
    private List<HisFeedBackBean> hfbbList;

    private PtrClassicFrameLayout ptrFrame;// 下拉刷新控件
    /**
     * Set while a pull-triggered load runs; it keeps the list from jumping to the bottom and stops
     * the timed refresh from starting another load.
     */
    private boolean isPull;

    protected RelativeLayout faceLayout = null;

    private MyProgressDialog progressDialog;

    /**
     * Number of rows requested per history load; since every load starts at index 0, paging means
     * widening this window.
     */
    private int pageSize = 15;
    private Timer timerRefresh;
    private ScreenListener screenListener;
    /**
     * Set while a timed refresh load runs; a pull started meanwhile is ignored.
     */
    private boolean isRefresh;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fg_speech, null);
        initBaseData();
        initUI(v);
        initPtr(v);
        // History is requested at once, while the timed refresh below first fires only after 60 s.
        getHistroyFeedBackThd();
        refreshChat();

        return v;
    }

    @Override
    public void onStart() {
        super.onStart();
        // One screen listener at a time: the one an earlier start registered goes first.
        if (screenListener != null) {
            screenListener.end();
        }
        screenListener = new ScreenListener(getActivity());
        screenListener.begin(new ScreenStateListener() {
            @Override
            public void onUserPresent() {
            }

            @Override
            public void onScreenOn() {
            }

            @Override
            public void onScreenOff() {
                // Turning the screen off mid-recording ends it exactly as lifting the finger does.
                if (isSpeakFlag) {
                    isSpeakFlag = false;
                    if (timer != null) {
                        timer.cancel();
                    }
                    handler.sendEmptyMessage(CACL_TIME_DONE);
                }
            }
        });

    }

    @Override
    public void onDestroyView() {
        // The timed refresh started with the view ends with it.
        timerRefresh.cancel();
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        if (screenListener != null) {
            screenListener.end();
        }
        super.onDestroy();
    }

    private void initBaseData() {
        isSpeakFlag = false;
        expanded = false;
        chatList = new ArrayList<HashMap<String, Object>>();
        hfbbList = new ArrayList<HisFeedBackBean>();
        // May be null or empty, in which case onClick never enters voice mode.
        sdCardPath = CommonMethod.getSDPath();// 文件目录

        recordAudio = new RecordAudio(44100, sdCardPath);
    }

    private void initUI(View v) {
        progressDialog = MyProgressDialog.createLoadingDialog(getActivity());

        speechMainLayout = (RelativeLayout) v.findViewById(R.id.specch_main);
        // Returning false lets the touch carry on to the views below; touching the chat area only
        // folds the bar back to text mode.
        speechMainLayout.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                changeBottomUI2Text();
                return false;
            }
        });

        faceLayout = (RelativeLayout) v.findViewById(R.id.faceLayout);
        sendMsgBtn = (Button) v.findViewById(R.id.chat_bottom_sendbutton);
        // Stays disabled until the field holds text; whitespace-only text enables it, but onClick
        // trims and ignores such input.
        sendMsgBtn.setEnabled(false);
        inputMegEt = (EditText) v.findViewById(R.id.chat_bottom_edittext);
        inputMegEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
                if ("".equals(inputMegEt.getText().toString())) {
                    sendMsgBtn.setEnabled(false);
                } else {
                    sendMsgBtn.setEnabled(true);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        chatListView = (ListView) v.findViewById(R.id.chat_list);
        chatListView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                changeBottomUI2Text();
                return false;
            }
        });
        speakMicBtn = (ImageView) v.findViewById(R.id.speech_speak_mic_btn);
        specchTime = (TextView) v.findViewById(R.id.speech_time);
        callPhoneBtn = (ImageView) v.findViewById(R.id.fg_speech_callphone);
        callPhoneBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The hotline number is read at tap time, and the same key is read again when the
                // call is placed.
                String phonenumber = CommonMethod.readUserBaseInfo(
                        getActivity(), "serverTel");
                DialogFartory.showDialogDouble(getActivity(), "提示", "拨打热线"
                        + phonenumber, handler, CALL_PHONE);
            }
        });
        switchSendTypeBtn = (ImageView) v.findViewById(R.id.chat_bottom_look);
        sendMsgBtn.setOnClickListener(this);
        switchSendTypeBtn.setOnClickListener(this);
        speakMicBtn.setOnTouchListener(new MyTouch());
        speakMicBtn.setOnLongClickListener(new MyLongTouch());
    }

    private void initPtr(View v) {
        ptrFrame = (PtrClassicFrameLayout) v.findViewById(R.id.fg_speech_pcflayout);
        ptrFrame.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(final PtrFrameLayout frame) {
                // A zero delay posts the load to the next turn of the message loop instead of
                // running it inside the library callback.
                frame.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // A pull is ignored while a timed refresh is in flight.
                        if (!isRefresh) {
                            isPull = true;
                            // A pull widens the window by 15, for example 15 to 30, and reloads
                            // from the top.
                            pageSize = pageSize + 15;
                            getHistroyFeedBackThd();
                        }
                    }
                }, 0);
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame,
                    View content, View header) {
                // Delegates to the library's default check of whether the content can be pulled
                // down.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame,
                        content, header);
            }
        });
    }

    private void callPhone() {
        String phonenumber = CommonMethod.readUserBaseInfo(getActivity(),
                "serverTel");
        // ACTION_CALL dials straight away rather than opening the dialer.
        Intent intent = new Intent(Intent.ACTION_CALL,
                Uri.parse("tel:" + phonenumber));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    private void feedBackThd(final String content, final int format,
            final long doneTime) {
        // The network call runs off the handler's thread; results come back only as messages or
        // posted runnables.
        new Thread() {
            @Override
            public void run() {
                feedBack(content, format, doneTime);
            }
        }.start();
    }

    private void feedBack(final String content, final int format, final long doneTime) {
        String err = "";
        int isOK = 1;// 默认错误
        try {
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("userId", ""
                    + SharePreHelper.getUserId(getActivity())));
            nameValuePairs.add(new BasicNameValuePair("format", "" + format));
            nameValuePairs.add(new BasicNameValuePair("content", content));
            // Duration goes up in whole seconds: 7450 ms becomes 7. Text messages pass 0.
            nameValuePairs.add(new BasicNameValuePair("trackTime", ""
                    + doneTime / 1000));

            HttpEntity entity = HttpHelper.getInfoByPost("/feedback",
                    nameValuePairs, getActivity());
            String result = HttpHelper.entity2String(entity);
            JSONObject jObject = new JSONObject(
                    CommonMethod.parseResultJson(result));
            int resultCode = jObject.getInt("code");
            // Code 0 means accepted; any other code carries a msg string that is shown to the
            // user.
            if (resultCode == 0) {
                isOK = 0;
            } else {
                isOK = 1;
                err = jObject.getString("msg");
            }

        } catch (ClientProtocolException e) {
            err = getString(R.string.connect_err_unkonw);
            isOK = 1;
        } catch (IOException e) {
            err = getString(R.string.connect_err_io);
            isOK = 1;
        } catch (JSONException e) {
            err = getString(R.string.connect_err_unkonw);
            isOK = 1;
        } finally {
            // The finally block sends exactly one of the two result messages for every caught
            // failure as well as on success.
            switch (isOK) {
            case 0:
                // Format 1 is text and 2 is audio. On success the message is appended locally as
                // person 0 with the current time instead of reloading history, on the UI thread
                // that owns the adapter's list.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (format == 1) {
                            addTextToList(content, 0, CommonMethod.getNowDate());
                        } else {
                            addAudioToList(content, "" + doneTime / 1000, 0,
                                    CommonMethod.getNowDate());
                        }
                    }
                });
                // The posted runnable is queued before this message on the same handler, so the
                // row is appended before showMyMsgList rebuilds the adapter.
                Message msga = handler.obtainMessage(SEND_MSG_SUCCESS);
                handler.sendMessage(msga);
                break;
            case 1:
                Message msgb = handler.obtainMessage(SEND_MSG_FAIL);
                // The error text rides in obj and is shown as a notice.
                msgb.obj = err;
                handler.sendMessage(msgb);
                break;
            default:
                break;
            }
        }
    }

    private void getHistroyFeedBackThd() {
        new Thread() {
            @Override
            public void run() {
                getHistroyFeedBack();
            }
        }.start();
    }

    private void getHistroyFeedBack() {
        String err = "";
        int isOK = 1;// 默认错误
        try {
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("userId", ""
                    + SharePreHelper.getUserId(getActivity())));
            // Always from the first row; more history is reached only by raising pageSize.
            nameValuePairs.add(new BasicNameValuePair("startIndex", "0"));
            nameValuePairs.add(new BasicNameValuePair("pageSize", "" + pageSize));
            HttpEntity httpEntity = HttpHelper.getInfoByPost(
                    "/feedback-history", nameValuePairs, getActivity());
            String result = HttpHelper.entity2String(httpEntity);

            JSONObject jObject = new JSONObject(
                    CommonMethod.parseResultJson(result));
            int resultCode = jObject.getInt("code");
            if (resultCode == 0) {
                isOK = 0;

                // hfbbList is emptied only on a success code. chatList, which the adapter shows, is
                // emptied and refilled on the UI thread in GET_HISTORYMSG_SUCCESS.
                if (hfbbList != null) {
                    hfbbList.clear();
                }
                HisFeedBackBean.parseInfo(result, hfbbList);
            } else {
                isOK = 1;
                err = jObject.getString("msg");
            }
        } catch (ClientProtocolException e) {
            isOK = 1;
            err = getString(R.string.connect_err_unkonw);
        } catch (IOException e) {
            isOK = 1;
            err = getString(R.string.connect_err_io);
        } catch (Exception e) {
            isOK = 1;
            err = getString(R.string.connect_err_unkonw);
        } finally {
            switch (isOK) {
            case 0:
                Message msga = handler.obtainMessage(GET_HISTORYMSG_SUCCESS);
                handler.sendMessage(msga);
                break;
            case 1:
                Message msgb = handler.obtainMessage(GET_HISTORYMSG_FAIL);
                msgb.obj = err;
                handler.sendMessage(msgb);
                break;
            default:
                break;
            }
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.chat_bottom_sendbutton:
            String myWord = inputMegEt.getText().toString();
            // Whitespace-only input is ignored; the field is cleared before the send thread
            // starts, and text goes as format 1 with no duration.
            if (myWord.trim().length() != 0) {
                inputMegEt.setText("");
                feedBackThd(myWord, 1, 0);
            }
            break;
        case R.id.chat_bottom_look:
            if (expanded) {
                changeBottomUI2Text();
            } else {
                // Voice mode needs a storage path for the recording, so without one the button
                // does nothing.
                if (sdCardPath != null && !sdCardPath.equals("")) {
                    changeBottomUI2Speech();
                }
            }
            break;
        default:
            break;
        }
    }

    /**
     * Voice mode hides the text field, send button and keyboard, and gives faceLayout its content
     * height at the bottom so the mic area shows.
     */
    private void changeBottomUI2Speech() {
        switchSendTypeBtn.setImageResource(R.drawable.keybord_btn);
        expanded = true;
        inputMegEt.setVisibility(View.INVISIBLE);
        sendMsgBtn.setVisibility(View.INVISIBLE);
        setSoftInputState();

        RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.FILL_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        relativeParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        faceLayout.setLayoutParams(relativeParams);
    }

    /**
     * Public entry to text mode; any recording in progress is stopped first, and faceLayout
     * collapses to a 1 px strip.
     */
    public void changeBottomUI2Text() {
        if (isSpeakFlag) {
            isSpeakFlag = false;
            if (timer != null) {
                timer.cancel();
            }
            handler.sendEmptyMessage(CACL_TIME_DONE);
        }

        switchSendTypeBtn.setImageResource(R.drawable.speech_btn);
        expanded = false;
        inputMegEt.setVisibility(View.VISIBLE);
        sendMsgBtn.setVisibility(View.VISIBLE);
        setSoftInputState();

        RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.FILL_PARENT, 1);
        relativeParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        faceLayout.setLayoutParams(relativeParams);
    }

    /**
     * Only appends to chatList; nothing reaches the screen until showMyMsgList builds a new
     * adapter over the list.
     */
    protected void addTextToList(String text, int who, String msgTime) {
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("person", who);
        map.put("text", text);
        map.put("type", "word");
        map.put("sendTime", msgTime);
        chatList.add(map);
    }

    /**
     * uri is the string the server returned for the upload and time is the duration in seconds as
     * text.
     */
    protected void addAudioToList(String uri, String time, int who,
            String msgTime) {
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("person", who);
        map.put("uri", uri);
        map.put("type", "audio");
        map.put("time", time);
        map.put("sendTime", msgTime);
        chatList.add(map);
    }

    /**
     * Builds a fresh adapter on each call with the own and other row layouts, then clears both
     * load flags, marking the end of a load.
     */
    private void showMyMsgList() {
        int layout[] = new int[] { R.layout.chat_listitem_me,
                R.layout.chat_listitem_other };

        myChatApapter = new MyChatAdapter(getActivity(), chatList, layout,
                new int[] { R.id.chatlist_text_me, R.id.chatlist_text_other });

        chatListView.setAdapter(myChatApapter);
        // After a pull, the position stays near the top where older rows were added; otherwise the
        // newest row is shown.
        if (!isPull) {
            toBottom();
        }
        isPull = false;
        isRefresh = false;
    }

    /**
     * 隐藏软键盘
     */
    private void setSoftInputState() {
        InputMethodManager imm = (InputMethodManager) getActivity()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the keyboard tied to the input field's window; it runs on switches in both
        // directions.
        imm.hideSoftInputFromWindow(inputMegEt.getWindowToken(), 0);
    }

    /**
     * 显示软键盘
     */
    private void setShowSoftInputState() {
        InputMethodManager imm = (InputMethodManager) getActivity()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(inputMegEt, InputMethodManager.SHOW_FORCED);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,
                InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

    /**
     * 话筒的长按监听类
     */
    private class MyLongTouch implements OnLongClickListener {
        /**
         * Starts a recording: sets the flag, starts the tick timer, swaps the mic image and starts
         * the recorder, and broadcasts so other lists stop or pause playback.
         */
        @Override
        public boolean onLongClick(View v) {
            isSpeakFlag = true;
            calcTime();
            setImageButtonBackground();
            CommonMethod.sendActionBroad(getActivity(),
                    ReceiverActions.MAIN_LIST_STOP_ACTION);
            CommonMethod.sendActionBroad(getActivity(),
                    ReceiverActions.FEVER_LIST_PAUSE_ACTION, true);
            // Returning true consumes the long press so no click follows.
            return true;
        }
    }

    private class MyTouch implements OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                if (isSpeakFlag) {
                    isSpeakFlag = false;
                    if (timer != null) {
                        timer.cancel();
                    }
                    handler.sendEmptyMessage(CACL_TIME_DONE);
                }
                break;
            default:
                break;
            }
            return false;
        }
    }

    private void calcTime() {
        // A new Timer per recording, because a cancelled Timer cannot schedule again.
        timer = new Timer();
        time = 0;
        TimerTask timertask = new TimerTask() { // 100ms执行一次
            @Override
            public void run() {
                // Runs on the timer thread; the view work happens in the handler's CACL_TIME case.
                time += 100;
                handler.sendEmptyMessage(CACL_TIME);
            }
        };
        timer.schedule(timertask, 0, 100); // 立刻执行一次,间隔100ms执行一次
    }

    private void refreshChat() {
        timerRefresh = new Timer();
        TimerTask timertask = new TimerTask() { // 60s执行一次
            @Override
            public void run() {
                // The timed refresh runs only when the saved preference asks for it and no pull is
                // in progress.
                boolean needRefresh = SharePreHelper
                        .getIsRefreshChat(getActivity());
                if (needRefresh && !isPull) {
                    isRefresh = true;
                    // Widens the window like a pull does; the success case narrows it again if the
                    // server has fewer rows.
                    pageSize = pageSize + 15;
                    getHistroyFeedBackThd();
                }
            }
        };
        timerRefresh.schedule(timertask, 60000, 60000); // 60s后首次执行,间隔60s执行一次
    }

    private void setImageButtonBackground() {
        // Acts on the flag's current value, so callers set or clear isSpeakFlag before calling;
        // the stop branch also sends the pause broadcast with false.
        if (isSpeakFlag) {
            speakMicBtn.setImageResource(R.drawable.mic_pressed);
            recordAudio.start();
        } else {
            CommonMethod.sendActionBroad(getActivity(),
                    ReceiverActions.FEVER_LIST_PAUSE_ACTION, false);
            speakMicBtn.setImageResource(R.drawable.mic_normal);
            recordAudio.stop();
        }
    }

    private void toBottom() {
        // The guard avoids selecting position -1 on an empty list.
        if (chatList.size() > 0) {
            chatListView.setSelection(chatList.size() - 1);
        }
    }

    /**
     * Created without a looper argument, so it runs on the looper of the thread that creates the
     * fragment; all view updates funnel through here.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Every message, ticks included, cancels the loading dialog.
            if (progressDialog != null) {
                progressDialog.cancel();
            }
            switch (msg.what) {
            case CACL_TIME:
                // After 50 s the label counts down to the 60 s limit in red. For example, time =
                // 52300 gives remainingTime = 7700 and shows "7'7": whole seconds, then tenths.
                if (time > 50000) {
                    long remainingTime = 60000 - time;
                    specchTime.setTextColor(Color.RED);
                    specchTime.setText(remainingTime / 1000 + "'"
                            + remainingTime % 1000 / 100);
                } else {
                    specchTime.setTextColor(Color.BLACK);
                    specchTime.setText(time / 1000 + "'" + time % 1000 / 100);
                }
                // Reaching 60000 ms clamps time and stops the recording through the same steps as
                // a release.
                if (time >= 60000) {
                    time = 60000;
                    if (isSpeakFlag) {
                        isSpeakFlag = false;
                        if (timer != null) {
                            timer.cancel();
                        }
                        handler.sendEmptyMessage(CACL_TIME_DONE);
                    }
                }
                break;
            case CACL_TIME_DONE:
                specchTime.setText("");
                setImageButtonBackground();
                // Clips under 3000 ms are dropped with a notice; releasing at 2900 ms gives the
                // notice and uploads nothing.
                if (time >= 3000) {
                    new Thread() {
                        @Override
                        public void run() {
                            // The duration is copied once when the upload thread starts.
                            long doneTime = time;
                            recordAudio.writeMP3();
                            CommonMethod.uploadFile(getActivity(), 2, handler,
                                    doneTime);
                        }
                    }.start();// 上传音频文件
                } else {
                    CommonMethod.makeNotice(getActivity(), "请保持在3-60秒内");
                }
                break;
            case ActivityInfoHelper.PUBLIC_SENDAUDIO_SUCCESS: // 音频上传完成,重命名本地录音并提交
                // obj holds the string from the upload; its file-name part becomes the new name of
                // the local temp.mp3, and the whole string is sent as the audio content.
                String newName = CommonMethod.getFileName(msg.obj.toString());
                long doneTime = msg.getData().getLong("doneTime");
                File file = new File(sdCardPath + DownLoadInfo.MAIN_DIR
                        + "/temp.mp3");
                File reFile = new File(sdCardPath + DownLoadInfo.MAIN_DIR + "/"
                        + newName);
                file.renameTo(reFile);
                feedBackThd(msg.obj.toString(), 2, doneTime);
                break;
            case ActivityInfoHelper.PUBLIC_SENDAUDIO_FAIL:
                CommonMethod.makeNotice(getActivity(), msg.obj.toString());
                break;
            case SEND_MSG_SUCCESS:
                showMyMsgList();
                break;
            case SEND_MSG_FAIL:
                CommonMethod.makeNotice(getActivity(), msg.obj.toString());
                break;
            case GET_HISTORYMSG_SUCCESS:
                ptrFrame.refreshComplete();
                // The window narrows by one step when fewer rows came back: pageSize 30 with 22
                // rows becomes 15.
                if (pageSize > hfbbList.size()) {
                    pageSize = pageSize - 15;
                }
                if (chatList != null) {
                    chatList.clear();
                }
                for (int i = 0; i < hfbbList.size(); i++) {
                    // Types 0 and 1 become text rows and type 2 audio rows; other types are
                    // skipped. askOrReply 1 maps to person 0, the same side as the user's own
                    // messages.
                    if (hfbbList.get(i).getMessageType() == 1
                            || hfbbList.get(i).getMessageType() == 0) {
                        addTextToList(hfbbList.get(i).getMessageContent(),
                                hfbbList.get(i).getMessageAskOrReply() == 1 ? 0
                                        : 1, hfbbList.get(i).getMessageTime());
                    } else if (hfbbList.get(i).getMessageType() == 2) {
                        addAudioToList(hfbbList.get(i).getMessageContent(),
                                hfbbList.get(i).getTrackTime(),
                                hfbbList.get(i).getMessageAskOrReply() == 1 ? 0
                                        : 1, hfbbList.get(i).getMessageTime());
                    }
                }
                showMyMsgList();
                break;
            case GET_HISTORYMSG_FAIL:
                ptrFrame.refreshComplete();
                // A failed load undoes the last 15-row widening, kept at no less than 0, and
                // clears both flags itself because showMyMsgList is not called.
                pageSize = pageSize - 15;
                if (pageSize < 0) {
                    pageSize = 0;
                }
                isPull = false;
                isRefresh = false;
                CommonMethod.makeNotice(getActivity(), msg.obj.toString());
                break;
            case CALL_PHONE:
                callPhone();
                break;
            default:
                break;
            }
        };
    };
}
