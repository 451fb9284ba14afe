/*
 * Watches outgoing messages for a send timeout. Each submit schedules a 60-second StatusTask on a
 * shared pool of three threads and stores its future under the message id. If
 * removeStatusTimerTask does not cancel the future first, the task finds the message in the user's
 * conversation by stanza id, marks it SENDED_FAIL and posts MessageSentFailEvent. MessageService
 * handles that event by persisting the failure.
 */
package com.dradefen.cougard.message;

import android.util.Log;

import com.dradefen.cougard.bean.ChatMessage;
import com.dradefen.cougard.bean.Conversation;
import com.dradefen.cougard.event.MessageSentFailEvent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;

public class MessageSendStatusManager {

    /**
     * Created lazily by getInstance, after which every caller shares the same map and thread pool.
     */
    public static MessageSendStatusManager instance;

    public Map<String, ScheduledFuture<?>> taskMap;

    public ScheduledExecutorService executorService;

    public static final int POOL_SIZE = 3;

    public static final int SEND_TIMEOUT = 60; //60 seconds

    private MessageSendStatusManager(){
        taskMap = new HashMap<String, ScheduledFuture<?>>();
        executorService = Executors.newScheduledThreadPool(POOL_SIZE);
    }

    public static MessageSendStatusManager getInstance(){
        if (instance == null){
            instance = new MessageSendStatusManager();
        }
        return instance;
    }

    public void submitStatusTimerTask(String uid, String messageId){
        StatusTask task = new StatusTask(uid, messageId);
        // The task fires after SEND_TIMEOUT, that is 60 seconds, unless it is cancelled first.
        ScheduledFuture<?> future = executorService.schedule(task, SEND_TIMEOUT, TimeUnit.SECONDS);
        // Keyed by message id. A second submit for the same id replaces the stored future and
        // cancels the earlier one.
        ScheduledFuture<?> previous = taskMap.put(messageId, future);
        if (previous != null) {
            previous.cancel(false);
        }
    }

    public void removeStatusTimerTask(String messageId){
        ScheduledFuture<?> future = taskMap.get(messageId);
        if (future != null) {
            // Passing true may interrupt a task that is already running; the entry is removed only
            // when a future was found.
            future.cancel(true);
            taskMap.remove(messageId);
        }
    }


    private static class StatusTask implements Runnable{
        private String messageId;
        private String uid;

        public StatusTask(String uid, String messageId){
            this.uid = uid;
            this.messageId = messageId;
        }

        @Override
        public void run() {
            Log.i("MsgStatus", "Run message status task id=" + messageId);
            Conversation conversation = AppChatManager.getInstance().getConversation(uid);
            List<ChatMessage> messages = conversation.getMessageList();
            for (ChatMessage message : messages){
                // Only the first message with an equal stanza id is marked and reported. If
                // nothing matches, no event is posted.
                if (message.getStanzaId().equals(messageId)){
                    message.setStatus(ChatMessage.Status.SENDED_FAIL);
                    EventBus.getDefault().post(new MessageSentFailEvent(uid, message));
                    break;
                }
            }
        }
    }
}
