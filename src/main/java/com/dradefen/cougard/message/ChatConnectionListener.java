/*
 * Follows the Smack connection lifecycle, updating the shared XmppConnection status and posting
 * IMConnStatusChangeEvent on EventBus at each step so clients can track the state. A new or
 * re-established socket triggers login. Once authenticated, it has the owning MessageService
 * re-attach its listeners, starts server pings, sends online presence, turns on automatic
 * reconnection and flushes delayed stanzas. A failed ping closes and reopens the connection, and
 * that ping hook is removed again when the connection closes normally. The event's second argument
 * is 0 for normal transitions, 1 for reconnection results or an error close, and 2 for a stream
 * conflict.
 */
package com.dradefen.cougard.message;

import android.util.Log;

import com.dradefen.cougard.event.IMConnStatusChangeEvent;
import com.dradefen.cougard.tool.CommonUtil;

import java.lang.ref.WeakReference;

import org.greenrobot.eventbus.EventBus;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.ReconnectionManager;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smackx.ping.PingFailedListener;
import org.jivesoftware.smackx.ping.PingManager;

public class ChatConnectionListener implements ConnectionListener {

    private static final String TAG = "XmppConnectionListener";



    /**
     * Held weakly so this listener does not keep the service reachable; the service may already be
     * gone when authenticated fires, which is why that callback checks both the reference and its
     * referent.
     */
    private WeakReference<MessageService> serviceReference;

    public ChatConnectionListener(MessageService service){
        serviceReference = new WeakReference<MessageService>(service);
    }

    /**
     * 建立连接
     */
    @Override
    public void connected(XMPPConnection connection) {
        Log.i(TAG, "IM connection is connected.");
        XmppConnection.getInstance().status = XmppConnection.Status.CONNECTED;
        EventBus.getDefault().post(new IMConnStatusChangeEvent(XmppConnection.Status.CONNECTED, 0));

        // A fresh socket is not usable for chat until login completes; Smack reports success
        // through authenticated below.
        XmppConnection.getInstance().login();
    }

    /**
     * 成功登录认证
     */
    @Override
    public void authenticated(XMPPConnection connection, boolean resumed) {
        Log.i(TAG, "IM connection is authenticated.");
        XmppConnection.getInstance().status = XmppConnection.Status.AUTHENTICATED;

        if(serviceReference != null && serviceReference.get() != null) {
            // Re-registers stanza listeners, providers and the EventBus subscription on the
            // service for the connection that just authenticated.
            serviceReference.get().initListeners();
        }
        //认证登录成功，初始化 ping 服务器
        initPingServer();

        //send online notification
        XmppConnection.getInstance().sendOnlinePresence();

        //notify client that connection has authenticated.
        EventBus.getDefault().post(new IMConnStatusChangeEvent(XmppConnection.Status.AUTHENTICATED, 0));

        //proactive reconnect
        enableReconnection();

        //send cached message
        XmppConnection.getInstance().sendDelayStanzas();
    }

    /**
     * 连接中断
     */
    @Override
    public void connectionClosed() {
        Log.i(TAG, "IM connection is closed.");
        XmppConnection.getInstance().status = XmppConnection.Status.DISCONNECTED;
        EventBus.getDefault().post(new IMConnStatusChangeEvent(XmppConnection.Status.DISCONNECTED, 0));
        disablePing();
    }

    /**
     * 异常中断
     */
    @Override
    public void connectionClosedOnError(Exception e) {
        Log.i(TAG, "IM connection closed on error: " + e.getMessage());
        XmppConnection.getInstance().status = XmppConnection.Status.DISCONNECTED;
        // A conflict is recognised only by the error text. For example, "stream:error (conflict)"
        // gives true, so reconnection is switched off and code 2 is posted. A null, empty or other
        // message gives code 1 and leaves automatic reconnection as it was, so Smack may retry.
        boolean conflict = !CommonUtil.empty(e.getMessage()) && e.getMessage().contains("stream:error (conflict)");
        //stream conflict: stop automatic reconnection
        if (conflict){
            // A conflict means the server ended this stream in favour of another session, so
            // reconnecting automatically would just trigger the same conflict again.
            ReconnectionManager.getInstanceFor(XmppConnection.getInstance().getConnection()).disableAutomaticReconnection();
        }
        EventBus.getDefault().post(new IMConnStatusChangeEvent(XmppConnection.Status.DISCONNECTED, conflict ? 2 : 1));

    }

    @Override
    public void reconnectingIn(int seconds) {

    }

    /**
     * 重连成功
     */
    @Override
    public void reconnectionSuccessful() {
        Log.i(TAG, "IM connection reconnect successfully.");
        XmppConnection.getInstance().status = XmppConnection.Status.CONNECTED;
        // Code 1 tells clients this CONNECTED state came from a reconnection rather than a first
        // connect.
        EventBus.getDefault().post(new IMConnStatusChangeEvent(XmppConnection.Status.CONNECTED, 1));

        //在重连成功后必须调用该登录方法
        XmppConnection.getInstance().login();
    }

    /**
     * 重连失败
     */
    @Override
    public void reconnectionFailed(Exception e) {
        Log.i(TAG, "IM connection reconnect failed.");
        XmppConnection.getInstance().status = XmppConnection.Status.DISCONNECTED;
        EventBus.getDefault().post(new IMConnStatusChangeEvent(XmppConnection.Status.DISCONNECTED, 1));
    }

    /**
     * Runs when PingManager reports a failed ping and restarts the connection by closing and then
     * reopening it. It is kept in a field so that disablePing can unregister the same instance.
     */
    private PingFailedListener reconnectTask = () -> {
        XmppConnection.getInstance().closeConnection();
        XmppConnection.getInstance().openConnection();
    };

    /**
     * 配置ping服务器并注册断开回调
     */
    private void initPingServer(){
        PingManager pingManager = PingManager.getInstanceFor(XmppConnection.getInstance().getConnection());
        // Pings the server every 30 seconds while authenticated.
        pingManager.setPingInterval(30);
        try {
            // Makes one immediate ping with a 10000 ms timeout. A failure is only logged, and the
            // failure listener is still registered afterwards.
            pingManager.pingMyServer(true, 10000L);
        } catch (Exception e) {
            Log.e(TAG,"XMPP server is not connected, can not ping.");
        }
        pingManager.registerPingFailedListener(reconnectTask);
    }

    private void disablePing() {
        PingManager pingManager = PingManager.getInstanceFor(XmppConnection.getInstance().getConnection());
        // Only the failure callback is removed; the 30-second interval set in initPingServer is
        // not reset here.
        pingManager.unregisterPingFailedListener(reconnectTask);
    }

    private void enableReconnection() {
        ReconnectionManager reconnectionManager = ReconnectionManager.getInstanceFor(XmppConnection.getInstance().getConnection());
        reconnectionManager.enableAutomaticReconnection();
        // Retries come at randomly increasing delays instead of a fixed interval.
        reconnectionManager.setReconnectionPolicy(ReconnectionManager.ReconnectionPolicy.RANDOM_INCREASING_DELAY);
    }

}
