/*
 * Loads JSON map files into one shared list of per-class device configs and answers lookups by
 * device name and connection. LoadMap reads a file or stream whole and passes the text to
 * ParseMap, which picks element 0 or 1 of "JoyStickConfig" by map type, builds an
 * InputDeviceConfig for each item through ReadJoyStickClass and replaces any earlier entry with
 * the same ClassName. getConfig, getKeyMap and getConfigList scan mConfigList in list order under
 * syncLoadMap, the lock LoadMap holds while parsing. InputDeviceConfig.getAxisTranslaotionList
 * turns a config's parsed axis entries into translation objects.
 */
package com.cyveto.zenralia.input.base;

import android.util.SparseIntArray;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ZenraliaInputConfig {

    /**
     * One key remap read from a KeyMap item; getKeyMap turns it into iSrcCode -> iDesCode.
     */
    public class KeyCode {
        public String keyName;
        public int iDesCode;
        public int iSrcCode;
        public KeyCode() {
            iSrcCode = iDesCode = 0;
        }
    }

    /**
     * Per-config input timing and usage mode; the constructor's defaults stay in force for any
     * InputUsage key a map file leaves out.
     */
    public class InputUsage {
        // 长按间隔
        private int mLongPressMS;
        // 是否循环发送keydown事件
        private boolean mRepeatEvent;
        // 循环发送keydown事件的间隔[每[mRepeatInterval]帧发送一次]
        private int mRepeatInterval;
        // 是否发送dpad_center事件
        private boolean mIsSendPadCenterKeyEvent;

        public InputUsage() {
            mLongPressMS = 3000;
            mRepeatEvent = false;
            mRepeatInterval = 15;
            mIsSendPadCenterKeyEvent = false;
        }

        public int getLongPressTime() {
            return mLongPressMS;
        }

        /**
         * Floor of 50 ms: 20 becomes 50, 51 stays 51.
         */
        public void setLongPressTime(int lPMS) {
            if (lPMS > 50) {
                mLongPressMS = lPMS;
            } else {
                mLongPressMS = 50;
            }
        }

        public boolean isRepeatSendKeyEvent() {
            return mRepeatEvent;
        }

        public int getRepeatInterval() {
            return mRepeatInterval;
        }

        /**
         * The repeat flag is stored as given, while the interval has a floor of 3 frames: 2
         * becomes 3, 4 stays 4.
         */
        public void setRepeat(boolean bRepeatSend, int nRepeatInterval) {
            mRepeatEvent = bRepeatSend;
            // 间隔最少3帧
            if (nRepeatInterval > 3) {
                mRepeatInterval = nRepeatInterval;
            }
            else {
                mRepeatInterval = 3;
            }
        }

        public boolean isUsePadCenterKey() {
            return mIsSendPadCenterKeyEvent;
        }

        public void setUsePadCenterKey(boolean bUse){
            mIsSendPadCenterKeyEvent = bUse;
        }

        /**
         * True only for USAGE_GAMEPAD_9KEY; the joystick and 5-key modes both give false.
         */
        public boolean isUsePad8Direction() {
            return mUsage == USAGE_GAMEPAD_9KEY;
        }

        final public static int USAGE_JOYSTICK = 0;
        final public static int USAGE_GAMEPAD_5KEY = 1;
        final public static int USAGE_GAMEPAD_9KEY = 2;
        /**
         * An instance field, unlike the three usage constants; setUsage uses it as the exclusive
         * upper bound.
         */
        final public int USAGE_LAST = 3;
        public int mUsage = USAGE_GAMEPAD_5KEY;

        /**
         * Accepts 0 to USAGE_LAST - 1; an out-of-range value such as 3 returns false and leaves
         * the current mode, by default USAGE_GAMEPAD_5KEY.
         */
        public boolean setUsage(int nUsage) {
            if (nUsage >= 0 && nUsage < USAGE_LAST) {
                mUsage = nUsage;
                return true;
            }
            return false;
        }
    }

    /**
     * One device class from a map file: its connection, key remaps, axis entries, the device names
     * it covers and its usage settings.
     */
    public class InputDeviceConfig {
        final public static int TRANSLATION_TYPE_NO_TRANSLATION = 0x00;
        final public static int TRANSLATION_TYPE_PRIVATE_TRANSLATION = 0x01;
        public String mClassName;
        public String mConnection;
        public int mTranslationType;
        public ArrayList<KeyCode> keyMap;
        public ArrayList<AxisSet> mAxisSetList;
        public ArrayList<AxisSingle> mAxisList;
        public ArrayList<String> deviceList;
        public InputUsage inputUsage;
        /**
         * Every list starts empty so ReadJoyStickClass can append to it directly.
         */
        public InputDeviceConfig() {
            mClassName = new String();
            mConnection = new String();
            mTranslationType = TRANSLATION_TYPE_NO_TRANSLATION;
            keyMap = new ArrayList<KeyCode>();
            mAxisSetList = new ArrayList<AxisSet>();
            mAxisList = new ArrayList<AxisSingle>();
            deviceList = new ArrayList<String>();
            inputUsage = new InputUsage();
        }

        /**
         * Builds a new list on each call, in a fixed order: one translation per AxisSet, then one
         * axis-to-axis translation per AxisSingle, then a single AxisTranslationOriginal. Example:
         * two sets and one single axis give four entries, and a config with no axis data still
         * gives one.
         */
        public ArrayList<AxisTranslation> getAxisTranslaotionList(){
            ArrayList<AxisTranslation> translationList =new ArrayList<AxisTranslation>();

            for (AxisSet axisSetTemp:mAxisSetList){
                // A positive JoystickToGamepad value selects the gamepad translation, which also
                // takes long-press and repeat timing from this config's InputUsage; zero or
                // negative selects the normal one.
                if(axisSetTemp.mIsJoystickToGamepad>0){
                    AxisTranslationGamepad axisTranslationGamepad = new AxisTranslationGamepad();
                    axisTranslationGamepad.mlongPressTime =  inputUsage.mLongPressMS;
                    axisTranslationGamepad.mIsRepeat = inputUsage.isRepeatSendKeyEvent();
                    axisTranslationGamepad.mRepeatInterval = inputUsage.getRepeatInterval();

                    // The diagonal codes copied below were read from the map file only when this
                    // value equals AxisTranslation.DPAD_KEYTYPE_8_KEY, and the center code only
                    // when USEDPAD_CENTER matched AxisSet.USEDPAD_CENTER.
                    axisTranslationGamepad.mDPAD_KEYTYPE =  axisSetTemp.mIsJoystickToGamepad;
                    axisTranslationGamepad.mIS_USE_DPAD_CENTER = axisSetTemp.mIS_USE_DPAD_CENTER;
                    axisTranslationGamepad.mDPAD_CENTER_DesCode = axisSetTemp.mDPAD_CENTER_DesCode;

                    axisTranslationGamepad.mAxisXSrcCode = axisSetTemp.mAxisXSrcCode;
                    axisTranslationGamepad.mAxisYSrcCode = axisSetTemp.mAxisYSrcCode;

                    axisTranslationGamepad.mDPAD_UP = axisSetTemp.mDPAD_UP;
                    axisTranslationGamepad.mDPAD_DOWN = axisSetTemp.mDPAD_DOWN;
                    axisTranslationGamepad.mDPAD_LEFT = axisSetTemp.mDPAD_LEFT;
                    axisTranslationGamepad.mDPAD_RIGHT = axisSetTemp.mDPAD_RIGHT;

                    axisTranslationGamepad.mDPAD_LEFT_UP = axisSetTemp.mDPAD_LEFT_UP;
                    axisTranslationGamepad.mDPAD_RIGHT_UP = axisSetTemp.mDPAD_RIGHT_UP ;
                    axisTranslationGamepad.mDPAD_LEFT_DOWN = axisSetTemp.mDPAD_LEFT_DOWN;
                    axisTranslationGamepad.mDPAD_RIGHT_DOWN = axisSetTemp.mDPAD_RIGHT_DOWN;

                    axisTranslationGamepad.mDesCode =  axisSetTemp.mDesCode;

                    axisTranslationGamepad.mRangeMax = axisSetTemp.mRangeMax;
                    axisTranslationGamepad.mRangeMin = axisSetTemp.mRangeMin;

                    translationList.add(axisTranslationGamepad);
                }else{
                    // Only the normal translation carries the Z source, which is -1 when the map
                    // file omits AxisZ.
                    AxisTranslationNormal axisTranslationNormal =new AxisTranslationNormal();

                    axisTranslationNormal.mDesCode =  axisSetTemp.mDesCode;
                    axisTranslationNormal.mAxisXSrcCode =  axisSetTemp.mAxisXSrcCode;
                    axisTranslationNormal.mAxisYSrcCode =  axisSetTemp.mAxisYSrcCode;
                    axisTranslationNormal.mAxisZSrcCode =  axisSetTemp.mAxisZSrcCode;

                    axisTranslationNormal.mRangeMax =  axisSetTemp.mRangeMax;
                    axisTranslationNormal.mRangeMin =  axisSetTemp.mRangeMin;

                    translationList.add(axisTranslationNormal);
                }
            }

            for (AxisSingle axisSingleTemp :mAxisList)
            {
                AxisTranslationAxisToAxis axisTranslationAxisToAxis =new AxisTranslationAxisToAxis();

                axisTranslationAxisToAxis.mSrcCode = axisSingleTemp.mSrcCode;
                axisTranslationAxisToAxis.mDesCode =  axisSingleTemp.mDesCode;
                axisTranslationAxisToAxis.mRangeMax =  axisSingleTemp.mRangeMax;
                axisTranslationAxisToAxis.mRangeMin =  axisSingleTemp.mRangeMin;

                translationList.add(axisTranslationAxisToAxis);
            }
            // Appended last on every call, after all mapped axes.
            translationList.add(new AxisTranslationOriginal());
            return translationList;
        }
    }

    public boolean bUseAxisAsDirection = true;
    public boolean bEnableAxisCoordinate = true;
    /**
     * Overwritten by the Usage object of each normal map file parsed.
     */
    public boolean bEnableAllHidDevice = true;

    /**
     * Kept in list order, which decides which entry wins when several list the same device name;
     * ParseMap keeps ClassName unique.
     */
    private ArrayList<InputDeviceConfig> mConfigList = new ArrayList<ZenraliaInputConfig.InputDeviceConfig>();

    private static ZenraliaInputConfig mConfig = null;

    /**
     * Lazily creates one instance on the first call and returns that instance afterwards.
     */
    public static ZenraliaInputConfig getZenraliaInputConfig() {
        if (mConfig == null) {
            mConfig = new ZenraliaInputConfig();
        }
        return mConfig;
    }

    /**
     * Select which element of JoyStickConfig ParseMap reads: element 0 for normal, element 1 for
     * Unreal.
     */
    public final static int MAPFILE_TYPE_NORMAL = 1;
    public final static int MAPFILE_TYPE_UNREAL = 2;

    /**
     * Guards mConfigList: both stream-reading LoadMap overloads parse while holding it and every
     * lookup reads under it.
     */
    Object syncLoadMap = new Object();
    /**
     * Reads the whole file in 1024-byte chunks before parsing; an IOException returns false and
     * leaves the loaded configs unchanged.
     */
    public boolean LoadMap(String filename,int mapfileType) {
        synchronized (syncLoadMap) {
            String jsonStr = "";
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len = 0;
            try {
                InputStream in = new FileInputStream(filename);
                while ((len = in.read(buffer, 0, buffer.length)) != -1) {
                    out.write(buffer, 0, len);
                }
                // Decoded with the platform default charset.
                jsonStr = new String(out.toByteArray());
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
            return ParseMap(jsonStr, mapfileType);
        }
    }

    public void LoadMap(int resourceID) {
    }

    /**
     * 读取Map文件
     * @param in
     * @return
     */
    public boolean LoadMap(InputStream in,int mapfileType) {
        // Same as the file overload, but reads the caller's stream to the end and closes it on
        // success.
        synchronized (syncLoadMap) {
            String jsonStr = "";
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len = 0;
            try {
                while ((len = in.read(buffer, 0, buffer.length)) != -1) {
                    out.write(buffer, 0, len);
                }
                jsonStr = new String(out.toByteArray());
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
            return ParseMap(jsonStr,mapfileType);
        }
    }

    /**
     * 解析Json格式的Map文件
     * @param content
     */
    public boolean ParseMap(String content,int mapfileType) {
        JSONArray joyStickTypeList;
        try {
            // Any JSONException aborts with false, but entries added to mConfigList before the
            // failing item stay loaded.
            JSONObject jsonObj = new JSONObject(content);
            JSONArray jsonObjJoyStickConfigArray = jsonObj.getJSONArray("JoyStickConfig");
            // A normal map also needs a Usage object with EnableAllHidDevice; if either is absent
            // the exception returns false before any entry is read.
            if (MAPFILE_TYPE_NORMAL == mapfileType) {
                JSONObject jsonObjConfig = jsonObjJoyStickConfigArray.getJSONObject(0);
                joyStickTypeList = jsonObjConfig.getJSONArray("JoyStickTypeListforNormal");
                JSONObject joUsage = jsonObjConfig.getJSONObject("Usage");
                if (joUsage != null){
                    bEnableAllHidDevice = joUsage.getBoolean("EnableAllHidDevice");
                }
            }
            else if(MAPFILE_TYPE_UNREAL == mapfileType){
                JSONObject jsonObjConfig = jsonObjJoyStickConfigArray.getJSONObject(1);
                joyStickTypeList = jsonObjConfig.getJSONArray("JoyStickTypeListForUnreal");
            }else{
                // Any other map type changes nothing.
                return false;
            }

            // Items are merged one at a time, so one file can both add new classes and replace
            // loaded ones.
            for (int i = 0; i < joyStickTypeList.length(); ++i) {

                JSONObject jsonItem = joyStickTypeList.getJSONObject(i);
                InputDeviceConfig type = new InputDeviceConfig();

                // An entry missing a required key is left out, so it replaces no loaded entry.
                if (!ReadJoyStickClass(jsonItem, type)) {
                    continue;
                }
                //删除已经存在的同名InputDeviceConfig对象
                for(InputDeviceConfig inputDeviceConfig : mConfigList){
                    // compareTo of 0 means equal names. Only the first match is removed, and the
                    // loop breaks at once, so the list is not iterated after the removal.
                    if(0 == inputDeviceConfig.mClassName.compareTo(type.mClassName)){
                        mConfigList.remove(inputDeviceConfig);
                        break;
                    }
                }
                // A replacement goes to the end, which changes lookup order: with [A, B] loaded,
                // reloading A gives [B, A], so a device name listed in both now resolves to B
                // first.
                mConfigList.add(type);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    /**
     * ClassName, Connection, KeyMap (each item with KeyName, DesCode, SrcCode), JoyStickList and
     * InputUsage are required; missing any returns false. The AxisMap section is optional and read
     * inside its own catch.
     */
    private boolean ReadJoyStickClass(JSONObject jo, InputDeviceConfig type)
            throws JSONException {
        if (jo == null) {
            return false;
        }
        try {
            type.mClassName = jo.getString("ClassName");
            type.mConnection =  jo.getString("Connection");
            JSONArray keyList = jo.getJSONArray("KeyMap");
            JSONObject joKey;
            for (int i = 0; i < keyList.length(); i++) {
                joKey = keyList.getJSONObject(i);
                KeyCode key = new KeyCode();
                key.keyName = joKey.getString("KeyName");
                key.iDesCode = joKey.getInt("DesCode");
                key.iSrcCode = joKey.getInt("SrcCode");
                type.keyMap.add(key);
            }
            try{
                // A JSONException here is only printed: the entry is kept with the axis sets and
                // axes added before the failure. Without AxisMap, TranslationType stays 0 and both
                // axis lists stay empty.
                JSONObject joAxisMap = jo.getJSONObject("AxisMap");
                type.mTranslationType = joAxisMap.getInt("TranslationType");

                // TranslationType 0 skips both axis lists, whatever they hold.
                if(InputDeviceConfig.TRANSLATION_TYPE_NO_TRANSLATION != type.mTranslationType) {
                    JSONArray AxisSetList = joAxisMap.getJSONArray("AxisSetList");
                    int AxisSetLoop;
                    for (AxisSetLoop = 0; AxisSetLoop < AxisSetList.length(); AxisSetLoop++){

                        joKey = AxisSetList.getJSONObject(AxisSetLoop);
                        AxisSet axisSetTemp = new AxisSet();
                        axisSetTemp.mIsJoystickToGamepad = joKey.getInt("JoystickToGamepad");
                        axisSetTemp.mDesCode = joKey.getInt("DesCode");
                        axisSetTemp.mAxisXSrcCode = joKey.getInt("AxisX");
                        axisSetTemp.mAxisYSrcCode = joKey.getInt("AxisY");

                        axisSetTemp.mRangeMax = joKey.getInt("AxisValueRangeMax");
                        axisSetTemp.mRangeMin = joKey.getInt("AxisValueRangeMin");

                        // Gamepad sets need all four direction codes, and have no Z source.
                        if(axisSetTemp.mIsJoystickToGamepad > 0 ){
                            axisSetTemp.mDPAD_UP = joKey.getInt("DPAD_UP");
                            axisSetTemp.mDPAD_DOWN = joKey.getInt("DPAD_DOWN");
                            axisSetTemp.mDPAD_LEFT = joKey.getInt("DPAD_LEFT");
                            axisSetTemp.mDPAD_RIGHT =  joKey.getInt("DPAD_RIGHT");

                            if(AxisTranslation.DPAD_KEYTYPE_8_KEY == axisSetTemp.mIsJoystickToGamepad){
                                axisSetTemp.mDPAD_RIGHT_UP =  joKey.getInt("DPAD_RIGHT_UP");
                                axisSetTemp.mDPAD_RIGHT_DOWN =  joKey.getInt("DPAD_RIGHT_DOWN");
                                axisSetTemp.mDPAD_LEFT_UP =  joKey.getInt("DPAD_LEFT_UP");
                                axisSetTemp.mDPAD_LEFT_DOWN =  joKey.getInt("DPAD_LEFT_DOWN");
                            }
                            axisSetTemp.mAxisZSrcCode = AxisTranslation.AXIS_UNKOWN;
                            // USEDPAD_CENTER is required for gamepad sets; DPAD_CENTER is read
                            // only when it equals AxisSet.USEDPAD_CENTER.
                            axisSetTemp.mIS_USE_DPAD_CENTER= joKey.getInt("USEDPAD_CENTER");
                            if(AxisSet.USEDPAD_CENTER == axisSetTemp.mIS_USE_DPAD_CENTER){
                                axisSetTemp.mDPAD_CENTER_DesCode = joKey.getInt("DPAD_CENTER");
                            }
                        }else{
                            // Normal sets may leave out AxisZ, which then reads as -1.
                            axisSetTemp.mAxisZSrcCode = getDispensableValue(joKey, "AxisZ");
                        }

                        type.mAxisSetList.add(axisSetTemp);
                    }

                    // AxisList is required once TranslationType is nonzero; without it the catch
                    // below keeps the sets already read but no single axes.
                    JSONArray AxisList = joAxisMap.getJSONArray("AxisList");
                    JSONObject joAxis;
                    int AxisLoop;
                    for (AxisLoop = 0; AxisLoop < AxisList.length(); AxisLoop++){
                        joAxis = AxisList.getJSONObject(AxisLoop);
                        AxisSingle axis = new AxisSingle();
                        axis.mName = joAxis.getString("AxisName");
                        axis.mDesCode = joAxis.getInt("AxisDesCode");
                        axis.mSrcCode = joAxis.getInt("AxisSrcCode");
                        axis.mRangeMax = joAxis.getInt("AxisValueRangeMax");
                        axis.mRangeMin = joAxis.getInt("AxisValueRangeMin");
                        type.mAxisList.add(axis);
                    }
                }
            }
            catch (JSONException je){
                je.printStackTrace();
            }

            // Read after the axis block, so a broken AxisMap does not stop the device names from
            // loading.
            JSONArray joyStickList = jo.getJSONArray("JoyStickList");

            for (int i = 0; i < joyStickList.length(); i++) {
                type.deviceList.add(joyStickList.getString(i));
            }

            // InputUsage itself is required, but each key inside it is optional.
            JSONObject joUsage = jo.getJSONObject("InputUsage");
            if (joUsage != null) {
                // 长按毫秒
                if (joUsage.has("LongPressMS")) {
                    type.inputUsage.setLongPressTime(joUsage.getInt("LongPressMS"));
                }
                //the type of input to operation the user interface, 0: joystick; 1: gamepad with 5 key; 2: gamepad with 9 key.
                if (joUsage.has("UsageType")) {
                    type.inputUsage.setUsage(joUsage.getInt("UsageType"));
                }
                // 是否发送pad的A键
                if (joUsage.has("IsSendPadCenterKeyEvent")) {
                    type.inputUsage.setUsePadCenterKey(joUsage.getBoolean("IsSendPadCenterKeyEvent"));
                }

                // 是否循环发送keydown事件及其间隔
                if (joUsage.has("RepeatSentKeyEvent")|| joUsage.has("RepeatInterval")) {
                    // When only one of the two keys is given, the other keeps its current value
                    // before setRepeat clamps: RepeatInterval 2 alone gives repeat off and
                    // interval 3.
                    boolean bEnableRepeatEvent = type.inputUsage.isRepeatSendKeyEvent();
                    if (joUsage.has("RepeatSentKeyEvent")) {
                        bEnableRepeatEvent = joUsage.getBoolean("RepeatSentKeyEvent");
                    }

                    int nRepeatInterval = type.inputUsage.getRepeatInterval();
                    if (joUsage.has("RepeatInterval")) {
                        nRepeatInterval = joUsage.getInt("RepeatInterval");
                    }

                    type.inputUsage.setRepeat(bEnableRepeatEvent, nRepeatInterval);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }
    /**
     * Returns -1 when the key is missing or not an int, instead of throwing.
     */
    private int getDispensableValue(JSONObject jo,String strKey){
        int iRet = -1;
        try{
            iRet = jo.getInt(strKey);
        }catch (JSONException je){
            je.printStackTrace();
        }
        return iRet;
    }

    /**
     * 获取手柄按键键值映射
     * @param joystickName
     * @return
     */
    public SparseIntArray getKeyMap(String joystickName) {
        // Uses the first config in list order whose device list holds the exact name, ignoring
        // connection, and copies its KeyMap as source -> destination; a repeated SrcCode keeps the
        // later DesCode. No match gives an empty map, never null.
        synchronized (syncLoadMap) {
            SparseIntArray keyMap = new SparseIntArray();
            InputDeviceConfig type;
            boolean bFind = false;
            for (int i = 0; i < mConfigList.size(); i++) {
                type = mConfigList.get(i);
                if (type != null) {
                    for (int j = 0; j < type.deviceList.size(); j++) {
                        if (joystickName.compareTo(type.deviceList.get(j)) == 0) {
                            bFind = true;
                            break;
                        }
                    }

                    if (bFind) {
                        for (int j = 0; j < type.keyMap.size(); j++) {
                            KeyCode key = type.keyMap.get(j);
                            keyMap.put(key.iSrcCode, key.iDesCode);
                        }
                        return keyMap;
                    }
                }
            }
            return keyMap;
        }
    }

    /**
     * 获取手柄轴映射
     * @param joystickName
     * @return
     */
    public SparseIntArray getAxisMap(String joystickName) {
        synchronized (syncLoadMap) {
            SparseIntArray AxisMap = new SparseIntArray();
            boolean bFind = false;
            for (int i = 0; i < mConfigList.size(); i++) {
                InputDeviceConfig type = mConfigList.get(i);
                if (type != null) {
                    for (int j = 0; j < type.deviceList.size(); j++) {
                        if (joystickName.equals(type.deviceList.get(j))) {
                            bFind = true;
                            break;
                        }
                    }

                    if (bFind) {
                        for (int j = 0; j < type.mAxisList.size(); j++) {
                        }
                        return AxisMap;
                    }
                }
            }
            return AxisMap;
        }
    }
    /**
     * Both the connection and a device name must match exactly; the first such config in list
     * order is returned, and no match gives null. The returned object is the stored one, not a
     * copy.
     */
    public InputDeviceConfig getConfig(String deviceName, String connection) {
        synchronized (syncLoadMap) {
            for (InputDeviceConfig config : mConfigList) {
                // 连接类型相同
                if (connection.compareTo(config.mConnection) == 0) {
                    // 设备名在支持列表里
                    for (String name : config.deviceList) {
                        if (name.compareTo(deviceName) == 0) {
                            return config;
                        }
                    }
                }
            }

            return null;
        }
    }

    /**
     * Returns a new list of the stored configs with this exact connection, in list order; empty
     * when none match.
     */
    public List<InputDeviceConfig> getConfigList(String connection) {
        List<InputDeviceConfig> list;
        synchronized (syncLoadMap) {
            list = new ArrayList<InputDeviceConfig>();
            for (InputDeviceConfig config : mConfigList) {
                // 连接类型相同
                if (config.mConnection.equals(connection)) {
                    list.add(config);
                }
            }
        }
        return list;
    }

}
