/*
 * This file is auto-generated.  DO NOT MODIFY.
 */
package com.cyveto.zenralia.input.controller;
/** What the MJ app's controller service tells a registered client. */
public interface IMjControllerListener extends android.os.IInterface
{
  /** Default implementation for IMjControllerListener. */
  public static class Default implements com.cyveto.zenralia.input.controller.IMjControllerListener
  {
    @Override public int getApiVersion() throws android.os.RemoteException
    {
      return 0;
    }
    @Override public void onControllerStateChanged(int controllerId, int newState) throws android.os.RemoteException
    {
    }
    @Override public void onControllerRecentered() throws android.os.RemoteException
    {
    }
    @Override public void onControllerEventPacket(com.cyveto.zenralia.input.controller.MjControllerEvent mjControllerEvent) throws android.os.RemoteException
    {
    }
    @Override
    public android.os.IBinder asBinder() {
      return null;
    }
  }
  /** Local-side IPC implementation stub class. */
  public static abstract class Stub extends android.os.Binder implements com.cyveto.zenralia.input.controller.IMjControllerListener
  {
    private static final java.lang.String DESCRIPTOR = "com.cyveto.zenralia.input.controller.IMjControllerListener";
    /** Construct the stub at attach it to the interface. */
    public Stub()
    {
      this.attachInterface(this, DESCRIPTOR);
    }
    /**
     * Cast an IBinder object into an com.cyveto.zenralia.input.controller.IMjControllerListener interface,
     * generating a proxy if needed.
     */
    public static com.cyveto.zenralia.input.controller.IMjControllerListener asInterface(android.os.IBinder obj)
    {
      if ((obj==null)) {
        return null;
      }
      android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
      if (((iin!=null)&&(iin instanceof com.cyveto.zenralia.input.controller.IMjControllerListener))) {
        return ((com.cyveto.zenralia.input.controller.IMjControllerListener)iin);
      }
      return new com.cyveto.zenralia.input.controller.IMjControllerListener.Stub.Proxy(obj);
    }
    @Override public android.os.IBinder asBinder()
    {
      return this;
    }
    @Override public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException
    {
      java.lang.String descriptor = DESCRIPTOR;
      switch (code)
      {
        case INTERFACE_TRANSACTION:
        {
          reply.writeString(descriptor);
          return true;
        }
        case TRANSACTION_getApiVersion:
        {
          data.enforceInterface(descriptor);
          int _result = this.getApiVersion();
          reply.writeNoException();
          reply.writeInt(_result);
          return true;
        }
        case TRANSACTION_onControllerStateChanged:
        {
          data.enforceInterface(descriptor);
          int _arg0;
          _arg0 = data.readInt();
          int _arg1;
          _arg1 = data.readInt();
          this.onControllerStateChanged(_arg0, _arg1);
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_onControllerRecentered:
        {
          data.enforceInterface(descriptor);
          this.onControllerRecentered();
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_onControllerEventPacket:
        {
          data.enforceInterface(descriptor);
          com.cyveto.zenralia.input.controller.MjControllerEvent _arg0;
          if ((0!=data.readInt())) {
            _arg0 = com.cyveto.zenralia.input.controller.MjControllerEvent.CREATOR.createFromParcel(data);
          }
          else {
            _arg0 = null;
          }
          this.onControllerEventPacket(_arg0);
          reply.writeNoException();
          return true;
        }
        default:
        {
          return super.onTransact(code, data, reply, flags);
        }
      }
    }
    private static class Proxy implements com.cyveto.zenralia.input.controller.IMjControllerListener
    {
      private android.os.IBinder mRemote;
      Proxy(android.os.IBinder remote)
      {
        mRemote = remote;
      }
      @Override public android.os.IBinder asBinder()
      {
        return mRemote;
      }
      public java.lang.String getInterfaceDescriptor()
      {
        return DESCRIPTOR;
      }
      @Override public int getApiVersion() throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        int _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          boolean _status = mRemote.transact(Stub.TRANSACTION_getApiVersion, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            return getDefaultImpl().getApiVersion();
          }
          _reply.readException();
          _result = _reply.readInt();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
      @Override public void onControllerStateChanged(int controllerId, int newState) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeInt(controllerId);
          _data.writeInt(newState);
          boolean _status = mRemote.transact(Stub.TRANSACTION_onControllerStateChanged, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().onControllerStateChanged(controllerId, newState);
            return;
          }
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public void onControllerRecentered() throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          boolean _status = mRemote.transact(Stub.TRANSACTION_onControllerRecentered, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().onControllerRecentered();
            return;
          }
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public void onControllerEventPacket(com.cyveto.zenralia.input.controller.MjControllerEvent mjControllerEvent) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          if ((mjControllerEvent!=null)) {
            _data.writeInt(1);
            mjControllerEvent.writeToParcel(_data, 0);
          }
          else {
            _data.writeInt(0);
          }
          boolean _status = mRemote.transact(Stub.TRANSACTION_onControllerEventPacket, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().onControllerEventPacket(mjControllerEvent);
            return;
          }
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      public static com.cyveto.zenralia.input.controller.IMjControllerListener sDefaultImpl;
    }
    static final int TRANSACTION_getApiVersion = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
    static final int TRANSACTION_onControllerStateChanged = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
    static final int TRANSACTION_onControllerRecentered = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);
    static final int TRANSACTION_onControllerEventPacket = (android.os.IBinder.FIRST_CALL_TRANSACTION + 3);
    public static boolean setDefaultImpl(com.cyveto.zenralia.input.controller.IMjControllerListener impl) {
      if (Stub.Proxy.sDefaultImpl == null && impl != null) {
        Stub.Proxy.sDefaultImpl = impl;
        return true;
      }
      return false;
    }
    public static com.cyveto.zenralia.input.controller.IMjControllerListener getDefaultImpl() {
      return Stub.Proxy.sDefaultImpl;
    }
  }
  public int getApiVersion() throws android.os.RemoteException;
  public void onControllerStateChanged(int controllerId, int newState) throws android.os.RemoteException;
  public void onControllerRecentered() throws android.os.RemoteException;
  public void onControllerEventPacket(com.cyveto.zenralia.input.controller.MjControllerEvent mjControllerEvent) throws android.os.RemoteException;
}
