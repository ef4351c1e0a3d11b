/*
 * This file is auto-generated.  DO NOT MODIFY.
 */
package com.cyveto.zenralia.input.controller;
/** The MJ app's controller service: a client registers a listener under a key of its own. */
public interface IMjControllerService extends android.os.IInterface
{
  /** Default implementation for IMjControllerService. */
  public static class Default implements com.cyveto.zenralia.input.controller.IMjControllerService
  {
    @Override public void registerListener(int controllerId, java.lang.String key, com.cyveto.zenralia.input.controller.IMjControllerListener listener) throws android.os.RemoteException
    {
    }
    @Override public void unregisterListener(java.lang.String key) throws android.os.RemoteException
    {
    }
    @Override
    public android.os.IBinder asBinder() {
      return null;
    }
  }
  /** Local-side IPC implementation stub class. */
  public static abstract class Stub extends android.os.Binder implements com.cyveto.zenralia.input.controller.IMjControllerService
  {
    private static final java.lang.String DESCRIPTOR = "com.cyveto.zenralia.input.controller.IMjControllerService";
    /** Construct the stub at attach it to the interface. */
    public Stub()
    {
      this.attachInterface(this, DESCRIPTOR);
    }
    /**
     * Cast an IBinder object into an com.cyveto.zenralia.input.controller.IMjControllerService interface,
     * generating a proxy if needed.
     */
    public static com.cyveto.zenralia.input.controller.IMjControllerService asInterface(android.os.IBinder obj)
    {
      if ((obj==null)) {
        return null;
      }
      android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
      if (((iin!=null)&&(iin instanceof com.cyveto.zenralia.input.controller.IMjControllerService))) {
        return ((com.cyveto.zenralia.input.controller.IMjControllerService)iin);
      }
      return new com.cyveto.zenralia.input.controller.IMjControllerService.Stub.Proxy(obj);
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
        case TRANSACTION_registerListener:
        {
          data.enforceInterface(descriptor);
          int _arg0;
          _arg0 = data.readInt();
          java.lang.String _arg1;
          _arg1 = data.readString();
          com.cyveto.zenralia.input.controller.IMjControllerListener _arg2;
          _arg2 = com.cyveto.zenralia.input.controller.IMjControllerListener.Stub.asInterface(data.readStrongBinder());
          this.registerListener(_arg0, _arg1, _arg2);
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_unregisterListener:
        {
          data.enforceInterface(descriptor);
          java.lang.String _arg0;
          _arg0 = data.readString();
          this.unregisterListener(_arg0);
          reply.writeNoException();
          return true;
        }
        default:
        {
          return super.onTransact(code, data, reply, flags);
        }
      }
    }
    private static class Proxy implements com.cyveto.zenralia.input.controller.IMjControllerService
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
      @Override public void registerListener(int controllerId, java.lang.String key, com.cyveto.zenralia.input.controller.IMjControllerListener listener) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeInt(controllerId);
          _data.writeString(key);
          _data.writeStrongBinder((((listener!=null))?(listener.asBinder()):(null)));
          boolean _status = mRemote.transact(Stub.TRANSACTION_registerListener, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().registerListener(controllerId, key, listener);
            return;
          }
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public void unregisterListener(java.lang.String key) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeString(key);
          boolean _status = mRemote.transact(Stub.TRANSACTION_unregisterListener, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().unregisterListener(key);
            return;
          }
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      public static com.cyveto.zenralia.input.controller.IMjControllerService sDefaultImpl;
    }
    static final int TRANSACTION_registerListener = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
    static final int TRANSACTION_unregisterListener = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
    public static boolean setDefaultImpl(com.cyveto.zenralia.input.controller.IMjControllerService impl) {
      if (Stub.Proxy.sDefaultImpl == null && impl != null) {
        Stub.Proxy.sDefaultImpl = impl;
        return true;
      }
      return false;
    }
    public static com.cyveto.zenralia.input.controller.IMjControllerService getDefaultImpl() {
      return Stub.Proxy.sDefaultImpl;
    }
  }
  public void registerListener(int controllerId, java.lang.String key, com.cyveto.zenralia.input.controller.IMjControllerListener listener) throws android.os.RemoteException;
  public void unregisterListener(java.lang.String key) throws android.os.RemoteException;
}
