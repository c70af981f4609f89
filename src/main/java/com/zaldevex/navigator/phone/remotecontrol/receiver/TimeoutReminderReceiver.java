/*
 * Turns incoming push broadcasts into stored vehicle state, follow-up broadcasts, a notification
 * or a forced logout. It picks the path by the intent action and, for two of the actions, also by
 * the "cid" extra. Each path feeds the XML in the "message" extra through a SAX handler and copies
 * the handler's public fields into this receiver's fields. It then either writes them to
 * SharedPreferencesMgr under "save_"-prefixed keys or rebroadcasts them. The fields also carry
 * values from onReceive to the private helpers, so mContext must be assigned before saveItemParam,
 * saveCarstatusParams, showNotification or getDefaIntent runs.
 */
package com.zaldevex.navigator.phone.remotecontrol.receiver;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.widget.Toast;

import com.zaldevex.navigator.phone.LoginActivity;
import com.zaldevex.navigator.phone.MainActivity2nd;
import com.zaldevex.navigator.phone.R;
import com.zaldevex.navigator.phone.remotecontrol.storage.SharedPreferencesMgr;
import com.zaldevex.navigator.phone.remotecontrol.utils.CarstatusItemParseHandler;
import com.zaldevex.navigator.phone.remotecontrol.utils.CarstatusParseHandler;
import com.zaldevex.navigator.phone.remotecontrol.utils.LogUtils;
import com.zaldevex.navigator.phone.remotecontrol.utils.TimeoutReminderParseHandler;
import com.ralsadex.navigator.connectionService.App;
import com.ralsadex.navigator.connectionService.system.Machine;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;

/**
 * Keeps per-broadcast values in instance fields rather than locals so that saveCarstatusParams can
 * write them all in one pass after onReceive has filled them.
 */
public class TimeoutReminderReceiver extends BroadcastReceiver {
    private final static String TimeoutReminderAction = "com.ralsadex.tsp.PUSH_2026";
    private final static String RemoteOperaResultToPhoneAction = "com.ralsadex.tsp.PUSH_2034";
    private final static String RemoteCarstatusAction = "com.ralsadex.tsp.PUSH_2028";
    private final static String RemoteCarstatusToPhoneAction = "com.ralsadex.tsp.PUSH_2029";
    private final static String OffLineNotificationAction = "com.ralsadex.tsp.PUSH_1188";
    /**
     * Set near the top of every onReceive and read by all the helpers below; on an instance that
     * has not yet received a broadcast it is still null.
     */
    private Context mContext;
    private String columnname;
    private String columnvalue;

    // 车机操作结果值
    private String resultcode;

    public static final String LOGIN_ACTIVITY_ACTION = "android.intent.action.LoginActivity";

    /**
     * cid and tid are overwritten from the intent extras on every broadcast; cid selects the
     * sub-case for two actions, and tid is passed back in the operation-result broadcast.
     */
    public String cid = "";
    public String tid = "";
    public String apad = "";
    public String starttime;
    public String cardoorstatfl;
    public String cardoorstatfr;
    public String cardoorstatbl;
    public String cardoorstatbr;

    // 请求项目
    private String agrobstat;
    private String airstatus;
    private String enginestat;
    private String carbootstat;
    private String lightstat;
    private String cardoorstat;
    private String powerstat;

    private String airstatus_switch;
    private String airstatus_temp;
    private String airstatus_wind;
    private String airstatus_defrost;
    private String airstatus_defrost_after;
    private String cyclestat;
    private String acstat;
    private String blowstat;

    private String lightstat_pos;
    private String lightstat_lowbeam;
    private String lightstat_highbeam;
    private String lightstat_frog;

    /**
     * A fixed id, so each notification posted by showNotification replaces the previous one
     * instead of stacking beside it.
     */
    private static final int NotificationID = 1021;

    public String message = "";
    /**
     * Starts at "0", which the result branch treats as needing no broadcast; if parsing fails it
     * keeps whatever value it held before.
     */
    public String operateResult = "0";

    private static final String TAG = "RemoteControl";

    @Override
    public void onReceive(Context context, Intent intent) {
        LogUtils.e(TAG, "broadcastType=" + intent.getAction());
        String action = intent.getAction();
        // Extras are read before the action is checked, so every branch sees the cid, tid and
        // message of this same intent.
        cid = intent.getStringExtra("cid");
        tid = intent.getStringExtra("tid");
        LogUtils.e(TAG, "cid=" + cid);
        mContext = context;
        message = intent.getStringExtra("message");

        if (TimeoutReminderAction.equals(action)) {
            // - 超时提醒
            if ("PUSHMENTIONMSG".equals(cid)) {
                try {
                    SAXParserFactory factory = SAXParserFactory.newInstance();

                    TimeoutReminderParseHandler handler = new TimeoutReminderParseHandler();
                    // The XML string is encoded as UTF-8 bytes because the SAX parser is fed a
                    // byte stream here, not a character reader.
                    byte[] messageByte = message.getBytes("utf-8");
                    ByteArrayInputStream messageByteArray = new ByteArrayInputStream(messageByte);
                    // The handler collects values while parsing, and its starttime field is only
                    // read after parse returns; any exception, including a missing message, is
                    // only logged, so no notification is shown.
                    factory.newSAXParser().parse(messageByteArray, handler);

                    starttime = handler.starttime;
                    showNotification(starttime);
                    LogUtils.e(TAG, "showNitification()");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (RemoteCarstatusToPhoneAction.equals(action)) {
            // -- 车机推送数据给手机
            try {
                SAXParserFactory itemFactory = SAXParserFactory.newInstance();

                CarstatusItemParseHandler itemHandler = new CarstatusItemParseHandler();
                byte[] itemByte = message.getBytes("utf-8");
                ByteArrayInputStream itemByteArrayInputStream = new ByteArrayInputStream(itemByte);
                // The item handler yields one column name and one value per message, and the name
                // decides which branch below runs.
                itemFactory.newSAXParser().parse(itemByteArrayInputStream, itemHandler);

                columnname = itemHandler.columnname;
                columnvalue = itemHandler.columnvalue;

                // 空气开关 airstatus ---
                if (columnname.equals("airstatus")) {
                    // String.split drops trailing empty strings, so "1|22|0|0|0|0|0|" yields 7
                    // parts and fails the length check; none of the eight parts is saved, though
                    // the raw string is still stored further down under save_airstatus.
                    String[] air = columnvalue.split("\\|");
                    if (air != null && air.length >= 8) {
                        // 空调开关|空调温度|送风模式|除霜开关|后除霜开关|循环开关|吹风开关|AC开关
                        airstatus_switch = air[0];
                        airstatus_temp = air[1];
                        airstatus_wind = air[2];
                        airstatus_defrost = air[3];
                        airstatus_defrost_after = air[4];
                        cyclestat = air[5];
                        blowstat = air[6];
                        acstat = air[7];

                        saveItemParam("airstatus_temp", airstatus_temp);
                        saveItemParam("airstatus_wind", airstatus_wind);
                        saveItemParam("airstatus_defrost", airstatus_defrost);
                        saveItemParam("airstatus_defrost_after", airstatus_defrost_after);
                        saveItemParam("cyclestat", cyclestat);
                        saveItemParam("acstat", acstat);
                        saveItemParam("blowstat", blowstat);
                        saveItemParam("airstatus_switch", airstatus_switch);
                    }

                    // These five flags are set to 2 whenever an airstatus item arrives, even when
                    // its value had too few parts to be stored.
                    SharedPreferencesMgr.saveIntValue(mContext, "save_setstatus_air", 2);
                    SharedPreferencesMgr.saveIntValue(mContext, "save_setstatus_cycle", 2);
                    SharedPreferencesMgr.saveIntValue(mContext, "save_setstatus_blow", 2);
                    SharedPreferencesMgr.saveIntValue(mContext, "save_setstatus_ac", 2);
                    SharedPreferencesMgr.saveIntValue(mContext, "save_setstatus_temp", 2);

                } else if (columnname.equals("lightstat")) // 车灯状态 lightstat ---
                {
                    String[] light = columnvalue.split("\\|");
                    // The summary is "0" only for the exact text "0|0|0|0", so "1|0|0|0" gives
                    // "1". The split happens first, so the four parts come from the raw value and
                    // not from this summary. A short value such as "0|0|0" gets the summary "1"
                    // but saves nothing, because it fails the length check.
                    lightstat = columnvalue.equals("0|0|0|0") ? "0" : "1";
                    if (light != null && light.length >= 4) {
                        // 位置灯|近光灯|远光灯|雾灯
                        lightstat_pos = light[0];
                        lightstat_lowbeam = light[1];
                        lightstat_highbeam = light[2];
                        lightstat_frog = light[3];

                        saveItemParam("lightstat", lightstat);
                        saveItemParam("lightstat_pos", lightstat_pos);
                        saveItemParam("lightstat_lowbeam", lightstat_lowbeam);
                        saveItemParam("lightstat_highbeam", lightstat_highbeam);
                        saveItemParam("lightstat_frog", lightstat_frog);
                    }
                } else if (columnname.equals("enginestat")) // 发动机状态 enginestat ---
                {
                    // For these three columns only a flag is set here; the value itself is stored
                    // by the generic save below.
                    SharedPreferencesMgr.saveIntValue(mContext, "save_setstatus_engine", 2);
                } else if (columnname.equals("agrobstat")) // 阻车器状态 agrobstat ---
                {
                    SharedPreferencesMgr.saveIntValue(mContext, "save_setstatus_rob", 2);
                } else if (columnname.equals("cardoorstat")) // 全车门锁状态 cardoorstat ---
                {
                    SharedPreferencesMgr.saveIntValue(mContext, "save_setstatus_lock", 2);
                }

                // lightstat 已存为 0/1 汇总, 不以原始值覆盖
                if (!columnname.equals("lightstat")) {
                    // Every other column, including airstatus and any name not matched above, is
                    // stored whole under "save_" plus its name; for example, enginestat "1"
                    // becomes save_enginestat = "1".
                    saveItemParam(columnname, columnvalue);
                }

                LogUtils.d(TAG, "SEND BRODCAST!" + "columnname=" + columnname + ",columnvalue="
                        + columnvalue);
                // 发送广播
                Intent updateintent = new Intent("com.intent.carstatus.updateitem");
                // Listeners receive the raw column value even for lightstat, whose stored copy is
                // the 0/1 summary.
                updateintent.putExtra("columnname", columnname);
                updateintent.putExtra("columnvalue", columnvalue);
                updateintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.sendBroadcast(updateintent);
            } catch (SAXException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (ParserConfigurationException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if (RemoteCarstatusAction.equals(action)) {
            // - 车辆上线查询车辆状态
            if ("VIEWCARSTATE".equals(cid)) {
                // Written before parsing, so this flag is set to 1 even when the message that
                // follows cannot be parsed.
                SharedPreferencesMgr.saveIntValue(mContext, "save_carstatus", 1);
                try {
                    SAXParserFactory carFactory = SAXParserFactory.newInstance();
                    CarstatusParseHandler carHandler = new CarstatusParseHandler();
                    byte[] carmessageByte = message.getBytes("utf-8");
                    ByteArrayInputStream carmessageByteArray = new ByteArrayInputStream(
                            carmessageByte);
                    carFactory.newSAXParser().parse(carmessageByteArray, carHandler);

                    resultcode = carHandler.resultcode;

                    enginestat = carHandler.enginestat; // 发动机状态
                    cardoorstatfl = carHandler.cardoorstatfl; // 车门状态-前左门
                    cardoorstatfr = carHandler.cardoorstatfr; // 车门状态-前右门
                    cardoorstatbl = carHandler.cardoorstatbl; // 车门状态-后左门
                    cardoorstatbr = carHandler.cardoorstatbr; // 车门状态-后右门
                    carbootstat = carHandler.carbootstat; // 车尾门状态
                    airstatus = carHandler.airstatus; // 空气开关状态
                    lightstat = carHandler.lightstat; // 车灯状态
                    cardoorstat = carHandler.cardoorstat; // 全车门锁状态
                    agrobstat = carHandler.agrobstat; // 阻车器状态
                    powerstat = carHandler.powerstat; // 全车电源状态

                    // If this split has fewer than 8 parts, the air fields keep whatever they held
                    // before, and saveCarstatusParams writes those values.
                    String[] air = airstatus.split("\\|");
                    if (air != null && air.length >= 8) {
                        // Climate values are kept only when enginestat is "1" or "2"; for any
                        // other engine state, for example "0", all eight air fields are stored as
                        // "0" whatever the car reported.
                        if (enginestat.equals("1") || enginestat.equals("2")) {
                            // 空调开关|空调温度|送风模式|除霜开关|后除霜开关|循环开关|吹风开关|AC开关
                            airstatus_switch = air[0];
                            airstatus_temp = air[1];
                            airstatus_wind = air[2];
                            airstatus_defrost = air[3];
                            airstatus_defrost_after = air[4];
                            cyclestat = air[5];
                            blowstat = air[6];
                            acstat = air[7];
                        } else {
                            airstatus_switch = "0";
                            airstatus_temp = "0";
                            airstatus_wind = "0";
                            airstatus_defrost = "0";
                            airstatus_defrost_after = "0";
                            cyclestat = "0";
                            blowstat = "0";
                            acstat = "0";
                        }

                    }

                    // The split must come before lightstat is replaced by its summary; if the two
                    // lines were swapped, "0" or "1" would split into a single part and the four
                    // light fields would be skipped.
                    String[] light = lightstat.split("\\|");
                    lightstat = lightstat.equals("0|0|0|0") ? "0" : "1";
                    if (light != null && light.length >= 4) {
                        // 位置灯|近光灯|远光灯|雾灯
                        lightstat_pos = light[0];
                        lightstat_lowbeam = light[1];
                        lightstat_highbeam = light[2];
                        lightstat_frog = light[3];
                    }

                    // Stores every field in one call, including the summarised lightstat. The
                    // broadcast that follows carries no extras, so the new values are only
                    // available through the stored preferences.
                    saveCarstatusParams();

                    LogUtils.d(TAG, "SEND BRODCAST!");
                    // 发送广播
                    Intent onlineintent = new Intent("com.intent.carstatus.update");
                    onlineintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.sendBroadcast(onlineintent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (action.equals(RemoteOperaResultToPhoneAction)) {
            LogUtils.e(TAG, "BACKOPERSTATE");
            try {
                SAXParserFactory factory = SAXParserFactory.newInstance();

                // Reuses the same handler type as the reminder path, but reads its result field
                // instead of starttime.
                TimeoutReminderParseHandler handler = new TimeoutReminderParseHandler();
                byte[] messageByte = message.getBytes("utf-8");
                ByteArrayInputStream messageByteArray = new ByteArrayInputStream(messageByte);
                factory.newSAXParser().parse(messageByteArray, handler);

                operateResult = handler.result;// 车辆远程操作结果
                LogUtils.e(TAG, "operateResult=" + operateResult);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // 发送广播
            LogUtils.e(TAG, "tid=" + tid + "~~~~~~~~~operateresult=" + operateResult);
            // Only results other than "1" and "0" are forwarded; for example, "3" is sent together
            // with the tid, while "1" is only logged.
            if (!operateResult.equals("1") && !operateResult.equals("0")) {
                Intent operateResultIntent = new Intent("com.intent.remoteoperate.result");
                operateResultIntent.putExtra("tid", tid);
                operateResultIntent.putExtra("result", operateResult);
                context.sendBroadcast(operateResultIntent);
            } else {
                LogUtils.e(TAG, "operateResult=" + operateResult + ",no need to update!");
            }

        } else if (action.equals(OffLineNotificationAction)) {
            // The apad extra is compared against the device value from Machine.getAPAD(), so
            // logout only happens for a push aimed at this device; any mismatch is logged and
            // ignored.
            apad = intent.getStringExtra("apad");
            LogUtils.d(TAG, "apad=" + apad + ",localapad=" + Machine.getAPAD());
            if (apad.equals(Machine.getAPAD())) {
                LogUtils.d(TAG, "apad is right, ready logout!");
                // Steps run in this order: the stored login state is cleared, the logout broadcast
                // is sent, a toast is shown, LoginActivity is started, and App.stopService runs
                // last. FLAG_ACTIVITY_NEW_TASK is needed because a receiver's context is not an
                // activity. CLEAR_TOP closes any activities sitting above an existing
                // LoginActivity.
                SharedPreferencesMgr.saveIntValue(mContext, "login_status", 0);
                mContext.sendBroadcast(new Intent("android.intent.action.TCL_LOGOUT"));
                Toast.makeText(mContext, mContext.getResources().getString(R.string.force_quit), Toast.LENGTH_LONG)
                        .show();
                Intent intentQuit = new Intent(mContext, LoginActivity.class);
                intentQuit.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                mContext.startActivity(intentQuit);

                App.stopService();
            } else {
                LogUtils.d(TAG, "apad is wrong!");
            }
        }
    }

    /**
     * Adds the "save_" prefix so keys written per item match those written by saveCarstatusParams;
     * for example, "acstat" becomes "save_acstat".
     */
    private void saveItemParam(String key, String value) {
        SharedPreferencesMgr.saveStringValue(mContext, "save_" + key, value);
    }

    /**
     * Writes the full snapshot from the fields filled by the VIEWCARSTATE branch; fields that
     * branch skipped, such as the light parts when lightstat had fewer than four, are written with
     * their earlier values. It then sets eight setstatus flags to 2: the five set for an airstatus
     * item, plus engine, lock and rob.
     */
    private void saveCarstatusParams() {
        SharedPreferencesMgr.saveStringValue(mContext, "save_enginestat", enginestat);
        SharedPreferencesMgr.saveStringValue(mContext, "save_carbootstat", carbootstat);
        SharedPreferencesMgr.saveStringValue(mContext, "save_cardoorstatfl", cardoorstatfl);
        SharedPreferencesMgr.saveStringValue(mContext, "save_cardoorstatfr", cardoorstatfr);
        SharedPreferencesMgr.saveStringValue(mContext, "save_cardoorstatbl", cardoorstatbl);
        SharedPreferencesMgr.saveStringValue(mContext, "save_cardoorstatbr", cardoorstatbr);
        SharedPreferencesMgr.saveStringValue(mContext, "save_lightstat", lightstat);
        SharedPreferencesMgr.saveStringValue(mContext, "save_lightstat_pos", lightstat_pos);
        SharedPreferencesMgr.saveStringValue(mContext, "save_lightstat_lowbeam", lightstat_lowbeam);
        SharedPreferencesMgr.saveStringValue(mContext, "save_lightstat_highbeam",
                lightstat_highbeam);
        SharedPreferencesMgr.saveStringValue(mContext, "save_lightstat_frog", lightstat_frog);
        SharedPreferencesMgr.saveStringValue(mContext, "save_airstatus_switch", airstatus_switch);
        SharedPreferencesMgr.saveStringValue(mContext, "save_airstatus_temp", airstatus_temp);
        SharedPreferencesMgr.saveStringValue(mContext, "save_airstatus_wind", airstatus_wind);
        SharedPreferencesMgr
                .saveStringValue(mContext, "save_airstatus_defrost", airstatus_defrost);
        SharedPreferencesMgr.saveStringValue(mContext, "save_airstatus_defrost_after",
                airstatus_defrost_after);
        SharedPreferencesMgr.saveStringValue(mContext, "save_cardoorstat", cardoorstat);
        SharedPreferencesMgr.saveStringValue(mContext, "save_agrobstat", agrobstat);
        SharedPreferencesMgr.saveStringValue(mContext, "save_powerstat", powerstat);
        SharedPreferencesMgr.saveStringValue(mContext, "save_cyclestat", cyclestat);
        SharedPreferencesMgr.saveStringValue(mContext, "save_acstat", acstat);
        SharedPreferencesMgr.saveStringValue(mContext, "save_blowstat", blowstat);

        SharedPreferencesMgr.saveIntValue(mContext, "save_setstatus_air", 2);
        SharedPreferencesMgr.saveIntValue(mContext, "save_setstatus_engine", 2);
        SharedPreferencesMgr.saveIntValue(mContext, "save_setstatus_lock", 2);
        SharedPreferencesMgr.saveIntValue(mContext, "save_setstatus_rob", 2);
        SharedPreferencesMgr.saveIntValue(mContext, "save_setstatus_cycle", 2);
        SharedPreferencesMgr.saveIntValue(mContext, "save_setstatus_ac", 2);
        SharedPreferencesMgr.saveIntValue(mContext, "save_setstatus_blow", 2);
        SharedPreferencesMgr.saveIntValue(mContext, "save_setstatus_temp", 2);
    }

    /**
     * Builds a high-priority notification whose text includes the given time, with DEFAULT_ALL for
     * sound, vibration and lights, and opens MainActivity2nd when tapped; its PendingIntent uses
     * request code 0 and no flags.
     */
    private void showNotification(String time) {
        LogUtils.d(TAG, "show Notification!");

        NotificationManager notificationManager = (NotificationManager) mContext
                .getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(mContext);
        mBuilder.setContentTitle("智能互联").setContentText("您的爱车在" + time + "已远程启动，请注意安全。")
                .setTicker("您的爱车已远程启动，请注意安全。").setWhen(System.currentTimeMillis()).setPriority(NotificationCompat.PRIORITY_HIGH)
                .setDefaults(NotificationCompat.DEFAULT_ALL).setSmallIcon(R.drawable.app_icon);

        Intent notificationIntent = new Intent(mContext, MainActivity2nd.class);
        PendingIntent contentIntent = PendingIntent.getActivity(mContext, 0, notificationIntent, 0);

        mBuilder.setContentIntent(contentIntent);

        notificationManager.notify(NotificationID, mBuilder.build());
    }

    /**
     * Returns an activity PendingIntent for an empty Intent with request code 1 and the caller's
     * flags; it depends on mContext, which is only set once onReceive has run.
     */
    public PendingIntent getDefaIntent(int flags) {
        return PendingIntent.getActivity(mContext, 1, new Intent(), flags);
    }

}
