/*
 * A background service that plays two queues of DownLoadMusicBean tracks on the MediaPlayer held
 * by MyApplication: a main list taken from the start intent, and a channel list sent later by
 * broadcast. The channel list wins while isList2Play is set. Commands come from MyReceiver
 * broadcasts and HeadSetHelper callbacks, and both are ignored while canReceiver is false during
 * track setup in play(). State goes out as broadcasts, including a progress broadcast once a
 * second from seekBarRun. Listening sessions over 300 seconds and city changes from the AMap
 * location callback are posted to the server on background threads. Phone calls pause and resume
 * playback.
 */
package com.peltevia.xproject.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.telephony.TelephonyManager;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.peltevia.xproject.R;
import com.peltevia.xproject.activity.SrceenLockActivity;
import com.peltevia.xproject.application.MyApplication;
import com.peltevia.xproject.bean.DownLoadMusicBean;
import com.peltevia.xproject.common.CommonMethod;
import com.peltevia.xproject.common.ReceiverActions;
import com.peltevia.xproject.common.ScreenListener;
import com.peltevia.xproject.net.DownLoadHelper;
import com.peltevia.xproject.net.DownLoadInfo;
import com.peltevia.xproject.net.HttpHelper;
import com.peltevia.xproject.receiver.HeadSetHelper;
import com.peltevia.xproject.sharetools.SharePreHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;

public class MusicPlayService extends Service implements AMapLocationListener {
    /**
     * The phone-state action that PhoneStatRec is registered for in onCreate.
     */
    private static final String CALL_ACTION = "android.intent.action.PHONE_STATE";

    /**
     * Static, and assigned from MyApplication.mediaPlayer, so it is the same object that field
     * holds; onDestroy stops and releases it.
     */
    private static MediaPlayer mPlayer;

    private LocationManagerProxy mLocationManagerProxy;
    private ScreenListener mScreenListener;
    /**
     * The last AMap fix, written by onLocationChanged. play() and sendLisState read it and then
     * set it to null, so each fix becomes the start or end point of at most one listening record.
     */
    public static AMapLocation recordLocation;

    private MyReceiver myRecevier;

    /**
     * The main queue, filled by getPlayMusicList from the start intent; it is replaced by an empty
     * list when the intent carries none.
     */
    private ArrayList<DownLoadMusicBean> mainMusicList;

    /**
     * The channel queue, set only by SEND_CHANNEL_LIST_ACTION. It stays null until then, and only
     * that same broadcast sets isList2Play, which guards every channel branch.
     */
    private ArrayList<DownLoadMusicBean> channelMusicList;

    /**
     * Positions in mainMusicList and channelMusicList. next() and previous() move them, and play()
     * reads them; a value past the end is treated by play() as the end of that list.
     */
    private int list1Index = 0;
    private int list2Index = 0;
    /**
     * The channel index the user picked in the last SEND_CHANNEL_LIST_ACTION, or -1 once that
     * track has started; checkChannelAutherware lets this index through whatever its listen state.
     */
    private int intentList2Index = -1;

    /**
     * Which queue is active. isList2Play is tested first everywhere, so channel playback overrides
     * the main list.
     */
    private boolean isList1Play;
    private boolean isList2Play;
    /**
     * Whether the player is meant to be running; sendStateBroad reports this flag and not the
     * player's own state.
     */
    private boolean isPlay;

    /**
     * Set by IS_CHANNEL_OPEN_ACTION; when it is 0, next() leaves the channel list instead of
     * advancing in it.
     */
    private int isChannelOpen = 0;
    /**
     * Id of the current track, sent as authorwareId with the listen record. It stays empty until a
     * track starts, and jumpOverAutherware uses that to hold back the last-song notice.
     */
    private String nowPlayId = "";
    /**
     * The last city reported; onLocationChanged compares against it so a city is uploaded only
     * when it changes.
     */
    private String nowCity = "";

    /**
     * Epoch seconds when play() began a track and when sendLisState ran. startListenTime is 0 when
     * no session is open and is reset to 0 after a record is sent, so one session is never sent
     * twice.
     */
    private int startListenTime;
    private int endListenTime;
    /**
     * Coordinates for the listen record as strings, set to "0" when no fix was available.
     */
    private String startLng;
    private String startLat;
    private String endLng;
    private String endLat;

    /**
     * Track duration in milliseconds, set in onPrepared; seekBarRun reports it and caps the
     * position to it.
     */
    private int mMax;

    /**
     * The service is constructed on the main thread, so seekBarRun, fastRun and rewindRun all run
     * there.
     */
    private Handler handler = new Handler();

    /**
     * The track now loaded; it is null after completion. Most commands check it, and it is sent
     * with the lock-screen and progress broadcasts.
     */
    private DownLoadMusicBean nowPLayBean;

    private PhoneStatRec phoneStateRec;

    /**
     * True only while a call has paused playback, so that idle resumes only what the call paused.
     */
    private boolean isringpause = false;

    /**
     * Gate for headset and broadcast commands; play() holds it false until its worker thread
     * finishes.
     */
    private boolean canReceiver;

    /**
     * Set when MAIN_LIST_STOP_ACTION paused playback; pauseByFever acts only while it is set, and
     * pause() clears it.
     */
    private boolean isKill = false;

    @Override
    public void onCreate() {
        super.onCreate();
        // Starts location updates before the receivers are registered.
        init();
        isList1Play = false;
        isList2Play = false;
        canReceiver = true;
        myRecevier = new MyReceiver();
        // 注册广播
        myRegisterReceiver();
        phoneStateRec = new PhoneStatRec();
        // 注册广播接收者
        IntentFilter mIntentFilter = new IntentFilter();
        mIntentFilter.addAction(CALL_ACTION);
        registerReceiver(phoneStateRec, mIntentFilter);
        // The setOn...Listener calls below replace whatever listeners were set on this shared
        // player before.
        mPlayer = MyApplication.mediaPlayer;
        mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // sendLisState must run before nowPLayBean is cleared, because it marks that bean
                // as listened when the session was long enough.
                sendLisState();
                nowPLayBean = null;
                isPlay = false;
                // The finished track is no longer one to continue, so the saved song is dropped.
                SharePreHelper.clearSpContinueSong(MusicPlayService.this);
                handler.removeCallbacks(seekBarRun);
                sendStateBroad();
                // Moves on within the active queue; with no queue active this only shows the
                // last-song notice.
                next();
            }
        });

        mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mMax = mPlayer.getDuration();
            }
        });
    }

    @Override
    public void onStart(Intent intent, int startId) {
        // Each start replaces the screen listener, resets the play flags and reattaches the
        // headset listener. If auto-play is on and the intent carries a non-empty main list,
        // playback begins from list1Index, which a repeated start does not reset.
        super.onStart(intent, startId);
        //锁屏监听
        if (mScreenListener != null) {
            mScreenListener.end();
        }
        mScreenListener = new ScreenListener(this);
        mScreenListener.begin(new ScreenListener.ScreenStateListener() {
            @Override
            public void onUserPresent() {


            }

            @Override
            public void onScreenOn() {


            }

            @Override
            public void onScreenOff() {

                // The lock-screen activity opens only while a track is actually playing. NEW_TASK
                // is required when starting an activity from a service context.
                if (isPlay && nowPLayBean != null) {
                    Intent intent = new Intent(MusicPlayService.this, SrceenLockActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("LOCK_PLAYING_MUSIC_INFO", nowPLayBean);
                    startActivity(intent);

                }

            }
        });
        isPlay = false;
        isList1Play = false;
        isList2Play = false;
        initBlueTooth();


        // mPlayer is static, so it is re-read from MyApplication if it is null here.
        if (mPlayer == null) {
            mPlayer = MyApplication.mediaPlayer;
        }
        if (SharePreHelper.getIsAutoPlay(this)) {
            if (getPlayMusicList(intent)) {
                isList1Play = true;
                play(true);
            }
        }
    }

    /**
     * Loads and starts the track at the current index on a new thread. A channel track is skipped
     * unless checkChannelAutherware and isNeedJumpPaySong both pass. A main track is skipped
     * unless its listen flag is 0 and it either has a local copy or the network is Wi-Fi. Skipping
     * moves the index and calls play() again, or calls previous(), so one call can run through
     * several entries. canReceiver is restored in finally whichever path is taken.
     */
    private void play(final boolean isNext) {
        // Cleared before the thread starts, so a command that comes meanwhile is not taken.
        canReceiver = false;
        new Thread() {
            @Override
            public void run() {
                canReceiver = false;
                // Opens a listening session; the start point is taken from recordLocation, which
                // is then cleared so a later sendLisState uses only a fix received after this.
                startListenTime = (int) (System.currentTimeMillis() / 1000);
                if (recordLocation == null) {
                    startLng = "0";
                    startLat = "0";
                } else {
                    startLng = String.valueOf(recordLocation.getLongitude());
                    startLat = String.valueOf(recordLocation.getLatitude());
                    recordLocation = null;
                }
                try {
                    if (isList2Play) {
                        if (list2Index < channelMusicList.size()) {
                            if (checkChannelAutherware() && CommonMethod.isNeedJumpPaySong(MusicPlayService.this, channelMusicList.get(list2Index))) {
                                CommonMethod.sendActionBroad(MusicPlayService.this, ReceiverActions.FEVER_LIST_STOP_ACTION);
                                // The picked track is now starting, so intentList2Index stops
                                // exempting it.
                                intentList2Index = -1;
                                // setDataSource needs the player in its idle state, which reset()
                                // brings it back to from any earlier track.
                                mPlayer.reset();
                                // When isNeedDownFile returns -1, the file under TEMP_PLAY_LIST is
                                // used; otherwise getFileName() is handed to the player as it is.
                                if (DownLoadHelper.isNeedDownFile(MusicPlayService.this, CommonMethod.getSDPath() + DownLoadInfo.TEMP_PLAY_LIST, channelMusicList.get(list2Index).getFileName(), channelMusicList.get(list2Index).getSize()) == -1) {
                                    mPlayer.setDataSource(CommonMethod.getSDPath() + DownLoadInfo.TEMP_PLAY_LIST + "/"
                                            + CommonMethod.getFileName(channelMusicList.get(list2Index).getFileName()));
                                } else {
                                    mPlayer.setDataSource(channelMusicList.get(list2Index).getFileName());
                                }

                                nowPlayId = channelMusicList.get(list2Index).getAuthorwareId();
                                nowPLayBean = null;
                                nowPLayBean = channelMusicList.get(list2Index);
                                SharePreHelper.saveContinueSong(MusicPlayService.this, nowPLayBean);
                                // prepare() blocks until the source is ready; this runs on the
                                // worker thread, not the main thread.
                                mPlayer.prepare();
                                mPlayer.start();
                                // Removed before posting so that only one progress loop runs.
                                handler.removeCallbacks(seekBarRun);
                                handler.post(seekBarRun);
                                isPlay = true;
                                sendStateBroad();
                            } else {
                                // Skipped track: going forward raises the index and retries; going
                                // back calls previous(), which lowers it.
                                if (isNext) {
                                    list2Index++;
                                    play(true);
                                } else {
                                    previous();
                                }
                            }

                        } else {
                            // Past the channel end: the notice shows only when the main list is
                            // inactive. Channel mode then ends, and play(true) is called again so
                            // an active main list resumes at list1Index.
                            if (!isList1Play) {
                                sendInfoBroad(getString(R.string.already_last_song));
                            }
                            isList2Play = false;
                            play(true);
                            return;
                        }
                    } else if (isList1Play) {

                        if (mainMusicList != null) {
                            if (list1Index < mainMusicList.size()) {
                                // sendLisState sets listen to 1 on the same bean after more than
                                // 300 seconds, so a track heard that long is skipped from then on.
                                if (mainMusicList.get(list1Index).getListen() == 0) {
                                    CommonMethod.sendActionBroad(MusicPlayService.this, ReceiverActions.FEVER_LIST_STOP_ACTION);
                                    mPlayer.reset();
                                    if (DownLoadHelper.isNeedDownFile(MusicPlayService.this, CommonMethod.getSDPath() + DownLoadInfo.TEMP_PLAY_LIST, mainMusicList.get(list1Index).getFileName(), mainMusicList.get(list1Index).getSize()) == -1) {
                                        mPlayer.setDataSource(CommonMethod.getSDPath() + DownLoadInfo.TEMP_PLAY_LIST + "/"
                                                + CommonMethod.getFileName(mainMusicList.get(list1Index).getFileName()));
                                        changeNowPlayInfo();
                                    } else {
                                        // With no usable file under TEMP_PLAY_LIST, the track
                                        // plays only on Wi-Fi; on other networks it is skipped.
                                        if (CommonMethod.getNetworkState(MusicPlayService.this) == CommonMethod.NETWORK_WIFI) {
                                            mPlayer.setDataSource(mainMusicList.get(list1Index).getFileName());
                                            changeNowPlayInfo();
                                        } else {
                                            jumpOverAutherware(isNext);
                                        }
                                    }


                                } else {
                                    jumpOverAutherware(isNext);
                                }

                            } else {
                                // Index past the end: the list index goes back to the current
                                // track's position, e.g. size 3, list1Index 3, current track at 1
                                // gives 1. With nothing loaded, it goes to the last entry and
                                // main-list mode ends.
                                if (list1Index + 1 >= mainMusicList.size()) {
                                    sendInfoBroad(getString(R.string.already_last_song));
                                }
                                for (int i = 0; i < mainMusicList.size(); ++i) {
                                    if (nowPLayBean != null && (nowPLayBean.getAuthorwareId().equals(mainMusicList.get(i).getAuthorwareId()))) {
                                        list1Index = i;
                                    } else if (nowPLayBean == null) {
                                        list1Index = mainMusicList.size() - 1;
                                        isList1Play = false;
                                    }
                                }
                            }
                        } else {
                            // No main list was given, so main-list mode ends.
                            isList1Play = false;
                        }
                    }
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (SecurityException e) {
                    e.printStackTrace();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                    // Only an I/O failure is shown to the user; the other exceptions are just
                    // logged.
                    sendInfoBroad(getString(R.string.connect_err_io));
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    canReceiver = true;
                }
            }
        }.start();

    }

    /**
     * Makes the main track at list1Index current and saves it for continuing, then prepares it,
     * starts it, restarts the progress loop and broadcasts the state. The caller must already have
     * reset the player and set its source. Exceptions from prepare() propagate to play()'s catch
     * blocks.
     */
    private void changeNowPlayInfo() throws IllegalStateException, IOException {
        nowPlayId = mainMusicList.get(list1Index).getAuthorwareId();
        nowPLayBean = null;
        nowPLayBean = mainMusicList.get(list1Index);
        SharePreHelper.saveContinueSong(MusicPlayService.this, nowPLayBean);
        mPlayer.prepare();
        mPlayer.start();
        handler.removeCallbacks(seekBarRun);
        handler.post(seekBarRun);
        isPlay = true;
        sendStateBroad();
    }

    /**
     * Called when a main track cannot be played. At the last entry skipping stops: e.g. with size
     * 5 and list1Index 4, 4+1>=5, so list1Index returns to the current track's position. The
     * notice shows only once a track has played. Otherwise next() or previous() moves on.
     */
    private void jumpOverAutherware(boolean isNext) {
        if (list1Index + 1 >= mainMusicList.size()) {
            if (!nowPlayId.equals("")) {
                sendInfoBroad(getString(R.string.already_last_song));
            }
            for (int i = 0; i < mainMusicList.size(); ++i) {
                if (nowPLayBean != null && (nowPLayBean.getAuthorwareId().equals(mainMusicList.get(i).getAuthorwareId()))) {
                    list1Index = i;
                }
            }
        } else {
            if (isNext) {
                next();
            } else {
                previous();
            }
        }
    }

    /**
     * Toggles pause and resume. It clears isKill, so MUSIC_PLAY_ACTION does nothing until
     * MAIN_LIST_STOP_ACTION sets it again. FEVER_LIST_STOP_ACTION is sent before resuming.
     * seekBarRun is re-posted in both branches, so progress broadcasts continue while paused.
     */
    private void pause() {
        isKill = false;
        handler.removeCallbacks(seekBarRun);
        if (isList1Play || isList2Play || nowPLayBean != null) {
            if (isPlay) {
                mPlayer.pause();
                isPlay = false;
                handler.post(seekBarRun);
            } else {
                CommonMethod.sendActionBroad(this, ReceiverActions.FEVER_LIST_STOP_ACTION);
                mPlayer.start();
                isPlay = true;
                handler.post(seekBarRun);
            }
            sendStateBroad();
        }
    }

    /**
     * The same toggle as pause(), but only after MAIN_LIST_STOP_ACTION paused playback. isKill is
     * left set here, so repeated MUSIC_PLAY_ACTION broadcasts keep toggling.
     */
    private void pauseByFever() {
        if (isKill) {
            handler.removeCallbacks(seekBarRun);
            if (isList1Play || isList2Play || nowPLayBean != null) {
                if (isPlay) {
                    mPlayer.pause();
                    isPlay = false;
                    handler.post(seekBarRun);
                } else {
                    CommonMethod.sendActionBroad(this, ReceiverActions.FEVER_LIST_STOP_ACTION);
                    mPlayer.start();
                    isPlay = true;
                    handler.post(seekBarRun);
                }
                sendStateBroad();
            }
        }

    }

    /**
     * Closes the listen record, then advances. With the channel closed (isChannelOpen 0), channel
     * mode ends and play(true) continues the main list. With the main list inactive, passing the
     * channel end returns list2Index to the current track and shows the notice. With the main list
     * active, play(true) itself drops to the main list.
     */
    private void next() {
        sendLisState();
        if (isList2Play) {
            if (isChannelOpen == 0) {
                isList2Play = false;
            } else {
                list2Index++;
                if (!isList1Play && list2Index >= channelMusicList.size()) {
                    for (int i = 0; i < channelMusicList.size(); ++i) {
                        if (nowPLayBean != null && (nowPLayBean.getAuthorwareId().equals(channelMusicList.get(i).getAuthorwareId()))) {
                            list2Index = i;
                        }
                    }
                    sendInfoBroad(getString(R.string.already_last_song));
                    return;
                }
            }
            play(true);
        } else if (isList1Play) {
            list1Index++;
            play(true);
        } else {
            sendInfoBroad(getString(R.string.already_last_song));
        }
    }

    /**
     * At index 0 the index goes back to the current track's position and the first-song notice is
     * shown. Otherwise the index is lowered and play(false) runs, so a skipped track moves further
     * back.
     */
    private void previous() {
        sendLisState();
        if (isList2Play) {
            if (list2Index == 0) {
                for (int i = 0; i < channelMusicList.size(); ++i) {
                    if (nowPLayBean != null && (nowPLayBean.getAuthorwareId().equals(channelMusicList.get(i).getAuthorwareId()))) {
                        list2Index = i;
                    }
                }
                sendInfoBroad("已经是第一首了");
                return;
            }
            list2Index--;
            play(false);
        } else if (isList1Play) {
            if (list1Index == 0) {
                for (int i = 0; i < mainMusicList.size(); ++i) {
                    if (nowPLayBean != null && (nowPLayBean.getAuthorwareId().equals(mainMusicList.get(i).getAuthorwareId()))) {
                        list1Index = i;
                    }
                }
                sendInfoBroad("已经是第一首了");
                return;
            }
            list1Index--;
            play(false);
        }
    }

    /**
     * Repeats every 100 ms until cancleFast removes it, jumping 15 s ahead each time: 60 000 ms
     * becomes 75 000 ms.
     */
    Runnable fastRun = new Runnable() {

        @Override
        public void run() {
            int seekInt = mPlayer.getCurrentPosition() + 15 * 1000;
            mPlayer.seekTo(seekInt);
            handler.postDelayed(fastRun, 100);
        }
    };

    /**
     * Jumps 15 s back every 100 ms, clamped at 0: 10 000 ms becomes max(0, -5 000) = 0.
     */
    Runnable rewindRun = new Runnable() {

        @Override
        public void run() {
            int seekInt = Math.max(0, mPlayer.getCurrentPosition() - 15 * 1000);
            mPlayer.seekTo(seekInt);
            handler.postDelayed(rewindRun, 100);
        }
    };

    /**
     * Needs an active queue and a loaded track. Within the last 5 s seeking is not started, and if
     * paused there any running fast seek is cancelled. Otherwise the progress loop restarts and
     * fastRun is posted. removeCallbacks in cancleFast removes every pending post of fastRun.
     */
    private void fast() {
        if (isList1Play || isList2Play) {
            if (nowPLayBean != null) {

                if ((mPlayer.getDuration() - mPlayer.getCurrentPosition()) < 5 * 1000) {
                    if (!isPlay) {
                        cancleFast();
                    }
                } else {
                    handler.removeCallbacks(seekBarRun);
                    handler.post(seekBarRun);
                    handler.post(fastRun);
                }
            }
        }

    }

    /**
     * Stops fast seeking and re-reads isPlay from the player, then posts seekBarRun again.
     */
    private void cancleFast() {
        if (isList1Play || isList2Play) {
            if (nowPLayBean != null) {
                isPlay = mPlayer.isPlaying();
                handler.removeCallbacks(fastRun);
                handler.post(seekBarRun);
            }
        }

    }

    /**
     * Same as fast(), but seeking is not started within the first 5 s of the track.
     */
    private void rewind() {
        if (isList1Play || isList2Play) {
            if (nowPLayBean != null) {

                if (mPlayer.getCurrentPosition() < 5 * 1000) {
                    if (!isPlay) {
                        cancleRewind();
                    }
                } else {
                    handler.removeCallbacks(seekBarRun);
                    handler.post(seekBarRun);
                    handler.post(rewindRun);
                }
            }
        }

    }

    /**
     * Stops rewinding and re-reads isPlay; seekBarRun is left as it is.
     */
    private void cancleRewind() {
        if (isList1Play || isList2Play) {
            if (nowPLayBean != null) {
                isPlay = mPlayer.isPlaying();
                handler.removeCallbacks(rewindRun);
            }
        }

    }

    /**
     * Tells listeners whether playback is on, under IS_PLAYING.
     */
    private void sendStateBroad() {
        Intent intent = new Intent();
        intent.setAction(ReceiverActions.MUSIC_PLAY_STATE_ACTION);
        intent.putExtra("IS_PLAYING", isPlay);
        sendBroadcast(intent);
    }

    /**
     * Sends a message for the UI to show, under MUSIC_SHOW_INFO_KEY.
     */
    private void sendInfoBroad(String value) {
        Intent intent = new Intent();
        intent.setAction(ReceiverActions.MUSIC_SHOW_INFO_ACTION);
        intent.putExtra("MUSIC_SHOW_INFO_KEY", value);
        sendBroadcast(intent);
    }

    /**
     * Returns true only for a non-empty list. An exception, such as from an intent without extras,
     * is swallowed before the assignment, so mainMusicList keeps its earlier value.
     */
    private boolean getPlayMusicList(Intent intent) {
        boolean result = false;
        try {
            mainMusicList = intent.getExtras().getParcelableArrayList("SERVICE_INIT_MUSIC_INTENT");
            if (mainMusicList == null || mainMusicList.size() == 0) {
                mainMusicList = new ArrayList<DownLoadMusicBean>();
            } else {
                result = true;
            }
        } catch (Exception e) {

        }
        return result;

    }

    /**
     * The listener is set before open() so that button events are delivered to it from the start.
     */
    private void initBlueTooth() {
        HeadSetHelper.getInstance().setOnHeadSetListener(headSetListener);
        HeadSetHelper.getInstance().open(this);
    }

    /**
     * Maps headset buttons to commands: play/pause and single click toggle, double click skips.
     * All are ignored while canReceiver is false.
     */
    HeadSetHelper.OnHeadSetListener headSetListener = new HeadSetHelper.OnHeadSetListener() {

        @Override
        public void playPrevious() {
            if (canReceiver) {
                previous();
            }
        }

        @Override
        public void playNext() {
            if (canReceiver) {
                next();
            }
        }

        @Override
        public void musicPlayOrpause() {
            if (canReceiver) {
                pause();
            }
        }

        @Override
        public void onClick() {
            if (canReceiver) {
                pause();
            }
        }

        @Override
        public void onDoubleClick() {
            if (canReceiver) {
                next();
            }
        }

    };

    /**
     * Dispatches the actions registered in myRegisterReceiver; nothing is handled while play() is
     * setting up a track.
     */
    private class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (canReceiver) {
                if (intent.getAction().equals(ReceiverActions.MUSIC_PLAY_ACTION)) {
                    pauseByFever();
                } else if (intent.getAction().equals(ReceiverActions.MUSIC_PAUSE_ACTION)) {
                    pause();
                } else if (intent.getAction().equals(ReceiverActions.MUSIC_NEXT_ACTION)) {
                    next();
                } else if (intent.getAction().equals(ReceiverActions.MUSIC_PREVIOUS_ACTION)) {
                    previous();
                } else if (intent.getAction().equals(ReceiverActions.MUSIC_FAST_ACTION)) {
                    fast();
                } else if (intent.getAction().equals(ReceiverActions.MUSIC_REWIND_ACTION)) {
                    rewind();
                } else if (intent.getAction().equals(ReceiverActions.MUSIC_FAST_CANCLE_ACTION)) {
                    cancleFast();
                } else if (intent.getAction().equals(ReceiverActions.MUSIC_REWIND_CANCLE_ACTION)) {
                    cancleRewind();
                } else if (intent.getAction().equals(ReceiverActions.SEND_CHANNEL_LIST_ACTION)) {
                    // The position refers to the list as sent. With play-from-new set to 1 the
                    // list is reversed and the position is mirrored: size 10, position 2 gives
                    // 10-1-2=7, the same track.
                    channelMusicList = intent.getParcelableArrayListExtra("MUSIC_CHANNEL_LIST");
                    int recordIndex = intent.getIntExtra("MUSIC_CHANNEL_LIST_POSITION", 0);
                    if (SharePreHelper.getIsPlayFromNew(MusicPlayService.this) == 1) {
                        Collections.reverse(channelMusicList);
                        intentList2Index = channelMusicList.size() - 1 - recordIndex;
                    }else{
                    	intentList2Index = recordIndex;
                    }
                    // Starts at the picked track, which checkChannelAutherware lets through even
                    // if it would otherwise be skipped.
                    list2Index = intentList2Index;
                    isList2Play = true;
                    play(true);
                } else if (intent.getAction().equals(ReceiverActions.IS_CHANNEL_OPEN_ACTION)) {
                    isChannelOpen = intent.getIntExtra("CHANNEL_OPEN_STATE", 0);
                } else if (intent.getAction().equals(ReceiverActions.MAIN_LIST_STOP_ACTION)) {
                    // Pauses only if playing, and sets isKill so a later MUSIC_PLAY_ACTION can
                    // resume.
                    if (mPlayer != null && mPlayer.isPlaying()) {
                        mPlayer.pause();
                        isPlay = false;
                        sendStateBroad();
                        isKill = true;
                    }
                } else if (intent.getAction().equals(ReceiverActions.CUSTOMER_SEEKBAR_ACTION)) {
                    if (isList1Play || isList2Play || nowPLayBean != null) {
                        // Seeks to the progress in milliseconds carried by the broadcast.
                        int progress = intent.getIntExtra(ReceiverActions.CUSTOMER_SEEKBAR, 0);
                        mPlayer.seekTo(progress);
                    }
                } else if (intent.getAction().equals(ReceiverActions.MY_ADDDOWNLOADMUSIC_ACTION)) {
                }
            }
        }
    }

    /**
     * Formats milliseconds as mm:ss with zero padding: 185 000 gives 185 s, which is "03:05".
     * Minutes are not capped at 59, so 65 minutes gives "65:00".
     */
    private String getAudioTime(int maxDuration) {
        int audioTime = maxDuration / 1000;
        int min = audioTime / 60;
        int sec = audioTime % 60;
        String sendmin;
        if (min < 10) {
            sendmin = "0" + min;
        } else {
            sendmin = min + "";
        }
        if (sec < 10) {
            return sendmin + ":0" + sec;
        } else {
            return sendmin + ":" + sec;
        }

    }

    /**
     * Same mm:ss format, used for the current position.
     */
    private String getNowTime(int nowDuration) {
        int nowTime = nowDuration / 1000;
        int min = nowTime / 60;
        int sec = nowTime % 60;
        String sendmin;
        if (min < 10) {
            sendmin = "0" + min;
        } else {
            sendmin = min + "";
        }
        if (sec < 10) {
            return sendmin + ":0" + sec;
        } else {
            return sendmin + ":" + sec;
        }
    }

    /**
     * Registers every action MyReceiver handles; an action missing here never reaches it.
     */
    private void myRegisterReceiver() {
        IntentFilter iFilter = new IntentFilter();
        iFilter.addAction(ReceiverActions.MUSIC_PLAY_ACTION);
        iFilter.addAction(ReceiverActions.MUSIC_PAUSE_ACTION);
        iFilter.addAction(ReceiverActions.MUSIC_NEXT_ACTION);
        iFilter.addAction(ReceiverActions.MUSIC_PREVIOUS_ACTION);
        iFilter.addAction(ReceiverActions.MUSIC_FAST_ACTION);
        iFilter.addAction(ReceiverActions.MUSIC_REWIND_ACTION);
        iFilter.addAction(ReceiverActions.MUSIC_FAST_CANCLE_ACTION);
        iFilter.addAction(ReceiverActions.MUSIC_REWIND_CANCLE_ACTION);
        iFilter.addAction(ReceiverActions.SEND_CHANNEL_LIST_ACTION);
        iFilter.addAction(ReceiverActions.IS_CHANNEL_OPEN_ACTION);
        iFilter.addAction(ReceiverActions.MAIN_LIST_STOP_ACTION);
        iFilter.addAction(ReceiverActions.CUSTOMER_SEEKBAR_ACTION);
        iFilter.addAction(ReceiverActions.MY_ADDDOWNLOADMUSIC_ACTION);
        registerReceiver(myRecevier, iFilter);
    }

    /**
     * Reposts itself every 1000 ms until removed. The position is capped at mMax, so 200 500 with
     * mMax 200 000 is reported as 200 000.
     */
    Runnable seekBarRun = new Runnable() {
        @Override
        public void run() {
            int currenttime = mPlayer.getCurrentPosition();
            if (currenttime > mMax) {
                currenttime = mMax;
            }
            Intent intent = new Intent();
            intent.setAction(ReceiverActions.MUSIC_SEEK_BAR_ACTION);
            intent.putExtra("MUSIC_MAX_DURATION", mMax);
            intent.putExtra("MUSIC_NOW_DURATION", currenttime);
            intent.putExtra("MUSIC_MAX_TIME", getAudioTime(mMax));
            intent.putExtra("MUSIC_NOW_TIME", getNowTime(currenttime));
            if (nowPLayBean != null) {
                intent.putExtra("BORD_NOW_PLAY_MUSIC", nowPLayBean);
            }

            sendBroadcast(intent);
            handler.postDelayed(seekBarRun, 1000);
        }
    };

    /**
     * Undoes what onCreate and onStart set up. Stopping and releasing the player affects the
     * object MyApplication.mediaPlayer refers to.
     */
    @Override
    public void onDestroy() {
        if (myRecevier != null) {
            unregisterReceiver(myRecevier);
        }
        if (phoneStateRec != null) {
            unregisterReceiver(phoneStateRec);
        }
        if (mPlayer != null) {
            mPlayer.stop();
            mPlayer.release();
        }
        if (mLocationManagerProxy != null) {
            mLocationManagerProxy.removeUpdates(this);
        }
        if (mScreenListener != null) {
            mScreenListener.end();
        }
        // All three loops repost themselves, so each must be removed explicitly.
        handler.removeCallbacks(rewindRun);
        handler.removeCallbacks(fastRun);
        handler.removeCallbacks(seekBarRun);
        HeadSetHelper.getInstance().close(this);
        super.onDestroy();
    }

    /**
     * Ends a listening session only when one is open and lasted more than 300 seconds. With start
     * 1000 and end 1301, 301>300, so the bean is marked listened and the record is posted. At 1300
     * nothing happens and the session stays open, so a later call measures from the same start.
     */
    private void sendLisState() {
        endListenTime = (int) (System.currentTimeMillis() / 1000);
        if (startListenTime != 0) {
            final int lisTime = endListenTime - startListenTime;
            if (lisTime > 300) {
                if (nowPLayBean != null) {
                    nowPLayBean.setListen(1);
                }
                startListenTime = 0;
                if (recordLocation == null) {
                    endLng = "0";
                    endLat = "0";
                } else {
                    endLng = String.valueOf(recordLocation.getLongitude());
                    endLat = String.valueOf(recordLocation.getLatitude());
                    recordLocation = null;
                }
                // Copied into a final local because the thread runs later, when nowPlayId may
                // already name the next track.
                final String listenId = nowPlayId;
                new Thread() {

                    @Override
                    public void run() {
                        List<NameValuePair> params = new ArrayList<NameValuePair>();
                        params.add(new BasicNameValuePair("userId", String.valueOf(SharePreHelper.getUserId(MusicPlayService.this))));
                        params.add(new BasicNameValuePair("authorwareId", listenId));
                        params.add(new BasicNameValuePair("lat1", startLat));
                        params.add(new BasicNameValuePair("lng1", startLng));
                        params.add(new BasicNameValuePair("lat2", endLat));
                        params.add(new BasicNameValuePair("lng2", endLng));
                        params.add(new BasicNameValuePair("listenTime", String.valueOf(lisTime)));
                        try {
                            HttpHelper.getInfoByPost("/authorware-listen", params, MusicPlayService.this);
                        } catch (ClientProtocolException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }.start();

            }
        }

    }

    /**
     * Posts the user id and nowCity on a new thread; nowCity is read when the thread runs.
     */
    private void sendCityInfo() {
        new Thread() {

            @Override
            public void run() {
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair("userId", String.valueOf(SharePreHelper.getUserId(MusicPlayService.this))));
                params.add(new BasicNameValuePair("city", nowCity));

                try {
                    HttpHelper.getInfoByPost("/send-city", params, MusicPlayService.this);
                } catch (ClientProtocolException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();

    }

    /**
     * Returning null means clients can only start this service, not bind to it.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Left empty; fixes are handled in onLocationChanged(AMapLocation).
     */
    @Override
    public void onLocationChanged(Location location) {

    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    @Override
    public void onLocationChanged(AMapLocation location) {
        // Always stores the fix, but saves and uploads the city only when it differs. nowCity
        // starts empty, so the first fix with a city is always reported.
        recordLocation = location;
        if (!nowCity.equals(recordLocation.getCity())) {
            nowCity = recordLocation.getCity();
            SharePreHelper.setCity(this, nowCity);
            sendCityInfo();
        }

    }

    /**
     * Requests "lbs" updates every 60 seconds with GPS turned off.
     */
    private void init() {
        mLocationManagerProxy = LocationManagerProxy.getInstance(this);
        mLocationManagerProxy.requestLocationData("lbs", 60 * 1000, 15, this);
        mLocationManagerProxy.setGpsEnable(false);
    }

    /**
     * 电话监听
     *
     * @description：注册广播接收者主要监听电话状态
     */

    public class PhoneStatRec extends BroadcastReceiver {
        /**
         * Reads the current call state on each phone-state broadcast. Ringing or off-hook pauses
         * only active playback; idle resumes only when isringpause shows a call paused it. If the
         * user had paused before the call, isPlaying is false, isringpause stays false, and idle
         * leaves playback paused.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            // 初始化电话管理者对象
            TelephonyManager mTelManager = (TelephonyManager) context.getSystemService(TELEPHONY_SERVICE);
            // 获取移动设备的电话状态
            switch (mTelManager.getCallState()) {
                case TelephonyManager.CALL_STATE_IDLE: // 空闲的时候
                    if (mPlayer != null && isringpause && nowPLayBean != null) {
                        mPlayer.start();
                        isringpause = false;
                        isPlay = true;
                    }
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK: // 摘机的时候
                    if (mPlayer != null && mPlayer.isPlaying()) {
                        mPlayer.pause();
                        isringpause = true;
                        isPlay = false;
                    }
                    break;
                case TelephonyManager.CALL_STATE_RINGING: // 来电的时候
                    if (mPlayer != null && mPlayer.isPlaying()) {
                        mPlayer.pause();
                        isringpause = true;
                        isPlay = false;
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * True when the track at list2Index has integrate type 0 or 1 and has not been listened, or is
     * the track the user picked. Callers must keep list2Index within channelMusicList.
     */
    private boolean checkChannelAutherware() {
        if (((channelMusicList.get(list2Index).getIntegrateType() == 1 || channelMusicList.get(list2Index).getIntegrateType() == 0) && channelMusicList.get(list2Index).getListen() == 0) || list2Index == intentList2Index) {
            return true;
        }
        return false;
    }
}
