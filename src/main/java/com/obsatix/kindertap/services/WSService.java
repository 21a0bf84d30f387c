/*
 * Keeps one WebSocket open to App.getWSUrl(), authenticated with the app token as a cookie, and
 * relays its events to the rest of the app as broadcasts. startConnection starts a timer that
 * checks right away, then periodically, and rebuilds the socket whenever it is neither active
 * (open with a pong in the last 70 s) nor still connecting. Listener callbacks on the library's
 * threads record connection and pong times and send intents with action BROADCAST_WS_SERVICE,
 * carrying a Type under PARAM_TYPE and, for messages, a WSMessageInfo under PARAM_WS_MESSAGE.
 * Clients bind in-process through WSServiceBinder, and stopConnection, called from onDestroy,
 * cancels the timer and disconnects.
 */
package com.obsatix.kindertap.services;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.obsatix.kindertap.components.WSMessageInfo;
import com.obsatix.kindertap.configurations.App;
import com.obsatix.kindertap.utils.FormatUtils;
import com.obsatix.kindertap.utils.LogUtils;
import com.neovisionaries.ws.client.WebSocket;
import com.neovisionaries.ws.client.WebSocketAdapter;
import com.neovisionaries.ws.client.WebSocketException;
import com.neovisionaries.ws.client.WebSocketFactory;
import com.neovisionaries.ws.client.WebSocketFrame;
import com.neovisionaries.ws.client.WebSocketState;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class WSService extends Service
{
    // Constants
    private static final String TAG = "WSService";

    // Web Socket
    private WebSocket mWS;

    // Service binder
    IBinder mWSServiceBinder = new WSServiceBinder();

    // Receiver param
    public static final String BROADCAST_WS_SERVICE = "kindertap.intent.action.BROADCAST_WS_SERVICE";
    /**
     * Extra key for the Type of the broadcast; the enum travels as a Serializable extra.
     */
    public static final String PARAM_TYPE = "PARAM_TYPE";
    public static final String PARAM_WS_MESSAGE = "PARAM_WS_MESSAGE";

    public enum Type
    {
        CONNECTION_UP,
        CONNECTION_DOWN,
        WS_MESSAGE
    }

    // State control
    private boolean mStarted = false;
    /**
     * Set from the listener's onConnected and onDisconnected callbacks.
     */
    private boolean mConnected = false;
    private Date mConnectedLastDate = null;
    private Date mDisconnectedLastDate = null;
    /**
     * Reset when a socket is created and refreshed on connect and on each pong; isPongReceived
     * measures the 70 s window from it.
     */
    private Date mPongLastDate = null;

    // Scheduler
    private Timer mCheckConnectionTimer = null;

    /**
     * Class used for the client Binder.  Because we know this service always
     * runs in the same process as its clients, we don't need to deal with IPC.
     */
    public class WSServiceBinder extends Binder
    {
        public WSService getService()
        {
            // Return this instance so clients can call public methods
            return WSService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        LogUtils.e("WSService", "onBind");

        // Only the PARENT and CUSTOMER states connect on bind; other states get a binder with no
        // socket until startConnection is called.
        if (App.getAppState() == App.AppState.PARENT
            || App.getAppState() == App.AppState.CUSTOMER)
        {
            startConnection();
        }

        return mWSServiceBinder;
    }

    @Override
    public boolean onUnbind(Intent intent)
    {
        LogUtils.e("WSService", "onUnbind");
        return super.onUnbind(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        LogUtils.e("WSService", "onStartCommand");

        // We want this service to continue running until it is explicitly
        // stopped, so return sticky.
        return START_STICKY;
    }

    public synchronized void startConnection()
    {
        LogUtils.e(TAG, "startConnection");

        // A logged-out app never starts the timer, even when called through restartConnection.
        if (App.getAppState() == App.AppState.ND)
        {
            LogUtils.e(TAG, "startConnection - aborted for app not logged in");
            return;
        }

        // Already running - do nothing
        if (mStarted)
        {
            LogUtils.e(TAG, "startConnection - already started - do nothing");
            return;
        }

        if (!mStarted)
        {
            LogUtils.e(TAG, "startConnection - start");
            mStarted = true;

            // Start the timer to check connection
            mCheckConnectionTimer = new Timer();
            // Zero delay makes the first check run immediately; the long literal keeps the
            // seconds-to-milliseconds product from overflowing int.
            mCheckConnectionTimer.scheduleAtFixedRate(new TimerTask()
            {
                @Override
                public void run()
                {
                    // Skipping while connecting keeps a handshake in progress from being torn down
                    // by the next tick.
                    if (!WSService.this.isActive() && !WSService.this.isConnecting())
                    {
                        LogUtils.e(TAG, "Timer: invoke createWebSocket");
                        WSService.this.createWebSocket();
                    }
                }
            }, 0, App.WS_CONNECTION_TIMER_PERIOD_SECONDS * 1000L);
        }
    }

    /**
     * stopConnection clears mStarted first; otherwise startConnection would see itself already
     * running and do nothing.
     */
    public synchronized void restartConnection()
    {
        LogUtils.e(TAG, "restartConnection");
        
        stopConnection();
        startConnection();
    }

    /**
     * The socket reference is kept, so isConnected turns false once the disconnect completes and
     * the timer no longer brings it back.
     */
    public synchronized void stopConnection()
    {
        LogUtils.e(TAG, "stopConnection");

        mStarted = false;

        if (mCheckConnectionTimer != null)
        {
            mCheckConnectionTimer.cancel();
            mCheckConnectionTimer = null;
        }

        if (mWS != null)
        {
            mWS.disconnect();
        }
    }

    private synchronized void createWebSocket()
    {
        LogUtils.e(TAG, "createWebSocket");

        try
        {
            // Cleared so the new socket does not count as active on a stale pong before
            // onConnected runs.
            mPongLastDate = null;

            // drop the previous socket before opening a new one
            if (mWS != null)
            {
                mWS.disconnect();
            }
            
            // connect() blocks the calling timer thread until the handshake succeeds or fails,
            // while this monitor is held, so other synchronized methods wait up to the connection
            // timeout.
            mWS = new WebSocketFactory()
                .setConnectionTimeout(App.WS_CONNECTION_TIMEOUT_SECONDS * 1000)
                .createSocket(App.getWSUrl())
                .addHeader("Cookie", "token=" + App.getToken())
                .setPingInterval(App.WS_PING_INTERVAL_SECONDS * 1000L)
                .addListener(new WebSocketAdapter()
                {
                    @Override
                    public void onTextMessage(WebSocket websocket, String text) throws Exception
                    {
                        Log.d(TAG, "onTextMessage: " + text);
                        WSService.this.broadcastMessage(text);
                    }

                    @Override
                    public void onError(WebSocket websocket, WebSocketException cause) throws Exception
                    {
                        super.onError(websocket, cause);
                        Log.d(TAG, "onError");
                    }

                    @Override
                    public void onTextMessageError(WebSocket websocket, WebSocketException cause, byte[] data) throws Exception
                    {
                        super.onTextMessageError(websocket, cause, data);
                        Log.d(TAG, "onTextMessageError");
                    }

                    @Override
                    public void onPingFrame(WebSocket websocket, WebSocketFrame frame) throws Exception
                    {
                        super.onPingFrame(websocket, frame);
                        Log.d(TAG, "PING received");
                    }

                    @Override
                    public void onPongFrame(WebSocket websocket, WebSocketFrame frame) throws Exception
                    {
                        super.onPongFrame(websocket, frame);
                        Log.d(TAG, "PONG received");
                        WSService.this.mPongLastDate = FormatUtils.getCurrentDateTime();
                    }

                    @Override
                    public void onConnected(WebSocket websocket, Map<String, List<String>> headers) throws Exception
                    {
                        super.onConnected(websocket, headers);
                        Log.d(TAG, "Connected");
                        WSService.this.mConnectedLastDate = FormatUtils.getCurrentDateTime();
                        WSService.this.mConnected = true;
                        // Setting the pong time on connect lets a fresh connection count as active
                        // for 70 s before any pong.
                        WSService.this.mPongLastDate = FormatUtils.getCurrentDateTime();
                        WSService.this.broadcastConnectionUp();
                    }

                    @Override
                    public void onDisconnected(WebSocket websocket, WebSocketFrame serverCloseFrame, WebSocketFrame clientCloseFrame, boolean closedByServer) throws Exception
                    {
                        super.onDisconnected(websocket, serverCloseFrame, clientCloseFrame, closedByServer);
                        Log.d(TAG, "Disconnected");
                        WSService.this.mDisconnectedLastDate = FormatUtils.getCurrentDateTime();
                        WSService.this.mConnected = false;
                        WSService.this.broadcastConnectionDown();
                    }

                    @Override
                    public void onConnectError(WebSocket websocket, WebSocketException exception) throws Exception
                    {
                        super.onConnectError(websocket, exception);
                        // Connect errors are only logged; the next timer tick retries.
                        Log.d(TAG, "ConnectError: " + exception.getError().toString());
                        exception.printStackTrace();
                    }
                })
                .addExtension("permessage-deflate")
                .connect();
        }
        catch (IOException | WebSocketException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Messages that carry an adult id different from the current user id, compared
     * case-insensitively, are dropped; messages with no adult id go through.
     */
    private void broadcastMessage(String messageStr)
    {
        WSMessageInfo wsMessageInfo = new WSMessageInfo(messageStr);

        String idAdult = wsMessageInfo.getAdult();
        if (idAdult != null)
        {
            if (!idAdult.equalsIgnoreCase(App.getCurrentUserId()))
            {
                LogUtils.e(TAG, "sendBroadcast WS_MESSAGE -> aborted for wrong user");
                return;
            }
        }

        Intent intent = new Intent(WSService.BROADCAST_WS_SERVICE);
        intent.putExtra(PARAM_TYPE, Type.WS_MESSAGE);
        
        try
        {
            // If attaching the message fails, the broadcast is still sent with only PARAM_TYPE.
            intent.putExtra(PARAM_WS_MESSAGE, wsMessageInfo);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        LogUtils.e(TAG, "sendBroadcast WS_MESSAGE");
        // Delivered to every receiver registered for BROADCAST_WS_SERVICE.
        sendBroadcast(intent);
    }

    private void broadcastConnectionUp()
    {
        Intent intent = new Intent(WSService.BROADCAST_WS_SERVICE);
        intent.putExtra(PARAM_TYPE, Type.CONNECTION_UP);

        LogUtils.e(TAG, "sendBroadcast CONNECTION_UP");
        sendBroadcast(intent);
    }

    private void broadcastConnectionDown()
    {
        Intent intent = new Intent(WSService.BROADCAST_WS_SERVICE);
        intent.putExtra(PARAM_TYPE, Type.CONNECTION_DOWN);
     
        LogUtils.e(TAG, "sendBroadcast CONNECTION_DOWN");
        sendBroadcast(intent);
    }

    /**
     * Null until the first successful connection.
     */
    public Date getLastConnectionDate()
    {
        return mConnectedLastDate;
    }

    public Date getLastDisconnectionDate()
    {
        return mDisconnectedLastDate;
    }

    /**
     * An open socket alone is not enough; a pong within the last 70 s is also required.
     */
    public boolean isActive()
    {
        return isConnected() && isPongReceived();
    }

    /**
     * Returns true only when the socket is usable right now; a handshake in progress returns false
     * without a restart, and any other inactive state triggers a full restart.
     */
    public synchronized boolean checkIfActiveOrRestartConnection()
    {
        if (isConnecting())
            return false;

        if (isActive())
            return true;

        restartConnection();
        return false;
    }

    public synchronized boolean isConnected()
	{
        // Reads the library's socket state rather than mConnected, so it stays correct between
        // callbacks.
        return mWS != null && WebSocketState.OPEN.equals(mWS.getState());
	}

    public synchronized boolean isConnecting()
    {
        return mWS != null && WebSocketState.CONNECTING.equals(mWS.getState());
    }

    public synchronized boolean isPongReceived()
    {
        // The window is 70000 ms: a pong received at t still counts at t+70 s but no longer at
        // t+71 s.
        return mPongLastDate != null && ((FormatUtils.getCurrentDateTime().getTime() - mPongLastDate.getTime()) <= 70000);
	}

    /**
     * Standard Java serialization of obj; it throws NotSerializableException when obj or a field
     * it holds is not Serializable.
     */
    public byte[] serialize(Object obj) throws IOException
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ObjectOutputStream os = new ObjectOutputStream(out);
        os.writeObject(obj);
        return out.toByteArray();
    }

    /**
     * Reverses serialize; it throws ClassNotFoundException when the stored class cannot be loaded.
     */
    public Object deserialize(byte[] data) throws IOException, ClassNotFoundException
    {
        ByteArrayInputStream in = new ByteArrayInputStream(data);
        ObjectInputStream is = new ObjectInputStream(in);
        return is.readObject();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        LogUtils.e("WSService", "onDestroy");
        // Stopping here keeps the timer thread and the socket from outliving the service.
        stopConnection();
    }
}
