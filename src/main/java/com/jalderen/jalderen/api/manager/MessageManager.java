/*
 * Static wrappers for message listing, creation, counting, deletion and notifications. Each method
 * follows the same steps: a null request is replaced by one built from the Context, the request
 * goes through ApiUtils.validateRequest and is cast back to its own type, and the call is started
 * through RetroFitWrapper.getRetroFitAPI(). Success bodies are forwarded to the caller's callback
 * unchanged, and every RetrofitError is converted into a JalderenWebServiceError first, so callers
 * never handle Retrofit types. Parameters are marked @NonNull, yet each method still accepts a
 * null request and builds a default one.
 */
package com.jalderen.jalderen.api.manager;

import android.content.Context;
import android.support.annotation.NonNull;

import com.jalderen.jalderen.api.RetroFitWrapper;
import com.jalderen.jalderen.api.JalderenWebServiceError;
import com.jalderen.jalderen.api.callback.CreateMessageCallback;
import com.jalderen.jalderen.api.callback.DeleteMessageCallback;
import com.jalderen.jalderen.api.callback.MessageCallback;
import com.jalderen.jalderen.api.callback.MessageCountCallback;
import com.jalderen.jalderen.api.callback.MessageNotificationCallback;
import com.jalderen.jalderen.api.request.MessageCountRequest;
import com.jalderen.jalderen.api.request.RequestCreateMessage;
import com.jalderen.jalderen.api.request.RequestDeleteMessage;
import com.jalderen.jalderen.api.request.RequestMessageList;
import com.jalderen.jalderen.api.request.RequestMessageNotification;
import com.jalderen.jalderen.api.response.CreateMessageResponse;
import com.jalderen.jalderen.api.response.MessageCountResponse;
import com.jalderen.jalderen.api.response.MessageResponse;
import com.jalderen.jalderen.api.response.RemoveResponse;
import com.jalderen.jalderen.api.util.ApiUtils;

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public final class MessageManager
{
    /**
     * Sends the validated request object whole and passes the resulting list straight to
     * onRetrieveMessageListSuccess without filtering or sorting.
     */
    public static void listMessages(@NonNull Context context,
                                    @NonNull RequestMessageList requestMessageList,
                                    @NonNull final MessageCallback callback)
    {
        // The replacement must happen before validation, because validateRequest receives the
        // request object and would otherwise be handed null.
        requestMessageList = requestMessageList == null ? new RequestMessageList(context) : requestMessageList;
        // The cast relies on validateRequest returning the same request type it was given; any
        // other type would throw ClassCastException here, and the same holds in every method
        // below.
        requestMessageList = (RequestMessageList) ApiUtils.validateRequest(requestMessageList, context);
        RetroFitWrapper.getRetroFitAPI().listMessages(requestMessageList, new Callback<List<MessageResponse>>()
        {
            @Override
            public void success(List<MessageResponse> messages, Response response)
            {
                callback.onRetrieveMessageListSuccess(messages);
            }

            @Override
            public void failure(RetrofitError error)
            {
                callback.onRetrieveMessageListFailure(JalderenWebServiceError.constructFromRetrofitError(error));
            }
        });
    }

    /**
     * Creates a message, optionally carrying an image file, and reports the server's
     * CreateMessageResponse through CreateMessageCallback.
     */
    public static void createMessage(@NonNull Context context,
                                     @NonNull RequestCreateMessage requestCreateMessage,
                                     @NonNull final CreateMessageCallback callback)
    {
        requestCreateMessage = requestCreateMessage == null ? new RequestCreateMessage(context) : requestCreateMessage;
        requestCreateMessage = (RequestCreateMessage) ApiUtils.validateRequest(requestCreateMessage, context);

        // Unlike the other calls, the request is unpacked into token, latitude, longitude,
        // recipient, text and image arguments, so this argument order has to match the API
        // method's parameter list.
        RetroFitWrapper.getRetroFitAPI().createMessage(requestCreateMessage.getToken(),
                requestCreateMessage.getLatitude(),
                requestCreateMessage.getLongitude(),
                requestCreateMessage.getRecipientId(),
                requestCreateMessage.getMessage(),
                requestCreateMessage.getImageFile(),
                new Callback<CreateMessageResponse>()
        {
            @Override
            public void success(CreateMessageResponse response, Response response2)
            {
                callback.onCreateMessageSuccess(response);
            }

            @Override
            public void failure(RetrofitError error)
            {
                callback.onCreateMessageFailure(JalderenWebServiceError.constructFromRetrofitError(error));
            }
        });
    }

    /**
     * Fetches a message count summary; the MessageCountResponse is forwarded without inspection.
     */
    public static void getMessageCount(@NonNull Context context,
                                       @NonNull MessageCountRequest messageCountRequest,
                                       @NonNull final MessageCountCallback callback)
    {
        messageCountRequest = messageCountRequest == null ? new MessageCountRequest(context) : messageCountRequest;
        messageCountRequest = (MessageCountRequest) ApiUtils.validateRequest(messageCountRequest, context);

        RetroFitWrapper.getRetroFitAPI().getMessageCount(messageCountRequest, new Callback<MessageCountResponse>()
        {
            @Override
            public void success(MessageCountResponse response, Response response2)
            {
                callback.onMessageCountSuccess(response);
            }

            @Override
            public void failure(RetrofitError error)
            {
                callback.onMessageCountError(JalderenWebServiceError.constructFromRetrofitError(error));
            }
        });
    }

    /**
     * Deletion returns RemoveResponse, the same type that photo deletion uses, but reports through
     * DeleteMessageCallback instead of RemoveCallback.
     */
    public static void deleteMessages(@NonNull Context context,
                                      @NonNull RequestDeleteMessage requestDeleteMessage,
                                      @NonNull final DeleteMessageCallback callback) {

        requestDeleteMessage = requestDeleteMessage == null ? new RequestDeleteMessage(context) : requestDeleteMessage;
        requestDeleteMessage = (RequestDeleteMessage) ApiUtils.validateRequest(requestDeleteMessage, context);

        RetroFitWrapper.getRetroFitAPI().deleteMessages(requestDeleteMessage, new Callback<RemoveResponse>() {
            @Override
            public void success(RemoveResponse removeMessageResponse, Response response) {
                callback.onMessageDeleteSuccess(removeMessageResponse);
            }

            @Override
            public void failure(RetrofitError error) {
                callback.onMessageDeleteFailure(JalderenWebServiceError.constructFromRetrofitError(error));
            }
        });
    }

    /**
     * Notifications arrive as the same MessageResponse list type that listMessages returns, but
     * they are routed to MessageNotificationCallback so callers can handle the two separately.
     */
    public static void getMessageNotifications(@NonNull Context context,
                                      @NonNull RequestMessageNotification requestMessageNotification,
                                      @NonNull final MessageNotificationCallback callback)
    {
        requestMessageNotification = requestMessageNotification == null ? new RequestMessageNotification(context) : requestMessageNotification;
        requestMessageNotification = (RequestMessageNotification) ApiUtils.validateRequest(requestMessageNotification, context);

        RetroFitWrapper.getRetroFitAPI().messageNotification(requestMessageNotification, new Callback<List<MessageResponse>>()
        {
            @Override
            public void success(List<MessageResponse> messageNotificationResponses, Response response)
            {
                callback.onMessageNotificationSuccess(messageNotificationResponses);
            }

            @Override
            public void failure(RetrofitError error)
            {
                callback.onMessageNotificationError(JalderenWebServiceError.constructFromRetrofitError(error));
            }
        });
    }
}
