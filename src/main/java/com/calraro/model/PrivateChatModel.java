/*
 * Carries one chat message between a sender and a receiver Jabber id, with names, text, times kept
 * as strings, the int fields read and messageReceived, and upload state. It can be passed between
 * Android components as a Parcelable. Parceling moves thirteen strings and two ints in one fixed
 * order, so writeToParcel and the Parcel constructor must stay in step. tempID and is_uploading
 * are left out of that exchange and fall back to their defaults on the receiving side.
 */
package com.calraro.model;

import android.os.Parcel;
import android.os.Parcelable;

public class PrivateChatModel implements Parcelable {

    /**
     * Used by Android to rebuild an instance from a Parcel through the protected constructor, and
     * to allocate arrays of this type.
     */
    public static final Creator<PrivateChatModel> CREATOR = new Creator<PrivateChatModel>() {
        @Override
        public PrivateChatModel createFromParcel(Parcel in) {
            return new PrivateChatModel(in);
        }

        @Override
        public PrivateChatModel[] newArray(int size) {
            return new PrivateChatModel[size];
        }
    };
    /**
     * String fields start as "" so a model made by the no-argument constructor returns empty text,
     * not null, from its getters.
     */
    private String userId = "";
    private String userName = "";
    private String senderJabberId = "";
    private String receiverJabberId = "";
    private String senderName = "";
    private String receiverName = "";
    private String chatMessage = "";
    private String chatReceivedTime = "";
    private String message_status = "";
    /**
     * read and messageReceived start at 0 and travel in the parcel as ints.
     */
    private int read = 0;
    private int messageReceived = 0;
    private String currentTime = "";
    private String statusId = "";
    private boolean is_uploading = false;
    private String tempID = "";
    /**
     * Unlike the other strings, chattype has no initializer and starts as null; Parcel carries a
     * null string through intact.
     */
    private String chattype;
    private String upload_status = "";

    public PrivateChatModel() {

    }

    /**
     * Reads in the exact write order, which differs from the declaration order: read comes before
     * currentTime, messageReceived after it, and message_status after statusId. Swapping any two
     * reads would put values into the wrong fields or misread an int as a string. tempID and
     * is_uploading keep their initializer values here, "" and false.
     */
    protected PrivateChatModel(Parcel in) {
        userId = in.readString();
        userName = in.readString();
        senderJabberId = in.readString();
        receiverJabberId = in.readString();
        senderName = in.readString();
        receiverName = in.readString();
        chatMessage = in.readString();
        chatReceivedTime = in.readString();
        read = in.readInt();
        currentTime = in.readString();
        messageReceived = in.readInt();
        statusId = in.readString();
        message_status = in.readString();
        chattype = in.readString();
        upload_status = in.readString();
    }

    public String getUpload_status() {
        return upload_status;
    }

    public void setUpload_status(String upload_status) {
        this.upload_status = upload_status;
    }

    public String getTempID() {
        return tempID;
    }

    public void setTempID(String tempID) {
        this.tempID = tempID;
    }

    public String getChattype() {
        return chattype;
    }

    public void setChattype(String chattype) {
        this.chattype = chattype;
    }

    public boolean is_uploading() {
        return is_uploading;
    }

    public void setIs_uploading(boolean is_uploading) {
        this.is_uploading = is_uploading;
    }

    @Override
    public int describeContents() {
        // Returns 0 since no field is a file descriptor needing special marshalling.
        return 0;
    }

    /**
     * Writes userId through upload_status in the sequence the Parcel constructor reads back. A new
     * field must be added at the same position in both methods.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(userId);
        dest.writeString(userName);
        dest.writeString(senderJabberId);
        dest.writeString(receiverJabberId);
        dest.writeString(senderName);
        dest.writeString(receiverName);
        dest.writeString(chatMessage);
        dest.writeString(chatReceivedTime);
        dest.writeInt(read);
        dest.writeString(currentTime);
        dest.writeInt(messageReceived);
        dest.writeString(statusId);
        dest.writeString(message_status);
        dest.writeString(chattype);
        dest.writeString(upload_status);
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getSenderJabberId() {
        return senderJabberId;
    }

    public void setSenderJabberId(String senderJabberId) {
        this.senderJabberId = senderJabberId;
    }

    public String getReceiverJabberId() {
        return receiverJabberId;
    }

    public void setReceiverJabberId(String receiverJabberId) {
        this.receiverJabberId = receiverJabberId;
    }

    public String getSenderName() {
        return senderName;
    }

    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }

    public String getReceiverName() {
        return receiverName;
    }

    public void setReceiverName(String receiverName) {
        this.receiverName = receiverName;
    }

    public String getChatMessage() {
        return chatMessage;
    }

    public void setChatMessage(String chatMessage) {
        this.chatMessage = chatMessage;
    }

    public String getChatReceivedTime() {
        return chatReceivedTime;
    }

    public void setChatReceivedTime(String chatReceivedTime) {
        this.chatReceivedTime = chatReceivedTime;
    }

    public int getRead() {
        return read;
    }

    public void setRead(int read) {
        this.read = read;
    }

    public int getMessageReceived() {
        return messageReceived;
    }

    public void setMessageReceived(int messageReceived) {
        this.messageReceived = messageReceived;
    }

    public String getCurrentTime() {
        return currentTime;
    }

    public void setCurrentTime(String currentTime) {
        this.currentTime = currentTime;
    }

    public String getStatusId() {
        return statusId;
    }

    public void setStatusId(String statusId) {
        this.statusId = statusId;
    }

    public String getMessage_status() {
        return message_status;
    }

    public void setMessage_status(String message_status) {
        this.message_status = message_status;
    }
}
