/*
 * Checks fixed-layout controller packets and turns them into per-joystick updates for an
 * IDeviceStatus listener. parse drops short packets and requires the "MJ" header, version 1 and a
 * timestamp newer than the last accepted one. It then forwards the raw packet to ZenraliaSDK and
 * parses joystick A, then B. Connect state and the last timestamp live in fields, so one parser
 * serves one stream.
 */
package com.cyveto.zenralia.input.overnet;

import android.util.Log;

import com.cyveto.zenralia.ZenraliaSDK;

public class UDPDataParser
{
  public UDPDataParser(IDeviceStatus iDeviceStatus) {
    _deviceStatus = iDeviceStatus;
  }
  
  IDeviceStatus _deviceStatus = null;
  char[] _head = {'M', 'J'};

  static final int DATA_LEN = 9;

  static final int JOYSTATICKSTATUS_A_POS = 4;
  static final int JOYSTATICK_A_DATA_POS = 6;
  int _joystickAConnectStatus = 0;
  /**
   * Output byte 0 is the raw status byte at offset 4, and bytes 1 to 8 copy offsets 6 to 13.
   */
  void parseAData(byte[] Data) {

    byte[] AData =  new byte[DATA_LEN];
    AData[0] = Data[JOYSTATICKSTATUS_A_POS];
    // Only bit 0 is the connect flag, so a status of 0x03 reads as connected; the listener hears
    // only changes.
    if((AData[0] & 0x01) != _joystickAConnectStatus) {
      _joystickAConnectStatus = (AData[0] & 0x01);
      if(_deviceStatus != null)
        _deviceStatus.onDeviceAConnectStatusChange(_joystickAConnectStatus ==1 );
    }

    System.arraycopy(Data, JOYSTATICK_A_DATA_POS, AData, 1, 8);
    if(_deviceStatus != null)
      _deviceStatus.onDevcieAData(AData);
  }

  static final int JOYSTATICKSTATUS_B_POS = 5;
  static final int JOYSTATICK_B_DATA_POS = 102;
  static final int JOYSTATICK_B_TIME_POS = 102;
  int _joystickBConnectStatus = 0;
  /**
   * Same layout as parseAData, but from status offset 5 and data offsets 102 to 109.
   */
  void parseBData(byte[] Data) {
    byte[] BData =  new byte[DATA_LEN];

    BData[0] = Data[JOYSTATICKSTATUS_B_POS];
    if((BData[0] & 0x01) != _joystickBConnectStatus) {
      _joystickBConnectStatus = (BData[0] & 0x01);
      if(_deviceStatus != null)
        _deviceStatus.onDeviceBConnectStatusChange(_joystickBConnectStatus == 1);
    }
    System.arraycopy(Data, JOYSTATICK_B_DATA_POS, BData, 1, 8);
    if(_deviceStatus != null)
      _deviceStatus.onDeviceBData(BData);
  }

  static final int VER_POS = 2;
  static final byte TARGET_VER = 1;
  void parse(byte[] Data) {

    // 110 bytes covers the last B data byte at offset 109.
    if(Data == null || Data.length < JOYSTATICK_B_DATA_POS + 8)
        return;

    // checkTime runs last because it advances _lastTimestamp, which a packet with a bad header or
    // version must not do.
    if(false == checkHead(Data) || false == checkVer(Data) || false == checkTime(Data))
        return;

      ZenraliaSDK.SendControllerData(Data, Data.length);

      parseAData(Data);
      parseBData(Data);
  }
  
  /**
   * Reads offsets 102 to 109 as a little-endian long and logs its gap to System.nanoTime when that
   * gap is above 1,000,000.
   */
  private void getUsedTime(byte[] Data) {
      long timestampTemp = 0;
      for (int i = JOYSTATICK_B_DATA_POS, j = 0; i < JOYSTATICK_B_DATA_POS + 8; i++, j++) {
          timestampTemp += ((Data[i] & 0xFFL) << (8 * j));
      }
      long timenow = System.nanoTime();
      long timeusd = timenow - timestampTemp;
      long cont = 0;
      if (timeusd > 1000000L) {
          Log.i("UsedTime", "UsedTime = " + timeusd + "  count = " + cont);
      }
  }

  private boolean checkVer(byte[] Data) {
    byte ver = Data[VER_POS];
    if(TARGET_VER != ver) {
      return false;
    }
    return true;
  }

  private boolean checkHead(byte[] Data) {
    for(int i = 0; i < _head.length; ++i) {
      if(_head[i] != Data[i])
        return false;
    }
    return true;
  }

  private long _lastTimestamp = 0;
  static final int TIMESTAMP_POS = 54;
  /**
   * Builds an unsigned 32-bit little-endian value from offsets 54 to 57. For example, bytes 10 00
   * 00 80 give 0x80000010, which stays positive because the top byte is masked as a long. Equal
   * timestamps fail, so repeated packets are dropped.
   */
  private boolean checkTime(byte[] Data) {
    long timestampTemp = 0;
    timestampTemp |= ((Data[TIMESTAMP_POS+0] & 0xFF) << 0);
    timestampTemp |= ((Data[TIMESTAMP_POS+1] & 0xFF) << 8);
    timestampTemp |= ((Data[TIMESTAMP_POS+2] & 0xFF) << 16);
    timestampTemp |= ((Data[TIMESTAMP_POS+3] & 0xFFL) << 24);
    boolean bRet = timestampTemp > _lastTimestamp;
    if(bRet)
      _lastTimestamp = timestampTemp;

    return bRet;
  }

  public interface IDeviceStatus {
    void onDeviceAConnectStatusChange(boolean status);
    void onDeviceBConnectStatusChange(boolean status);
    void onDevcieAData(byte[] AData);
    void onDeviceBData(byte[] BData);
  }
}
