/*
 * Holds what is needed to show one notification: status bar and panel texts, icon, click target,
 * sound, vibration and light choices, tags, number, priority and an optional intent stored as
 * bytes. Child messages added to the element list let one message carry several notifications.
 * Many setters return this so calls can be chained. The defaults launch the click target as a new
 * task, ask for any matching pending intent to be cancelled first and use the system notification
 * sound.
 */
package com.taldetra.mob.android.scheduler;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;

import com.taldetra.mob.android.scheduler.db.model.Notification;

import java.util.ArrayList;
import java.util.List;

/**
 * if you want to send more than a notification from your app just use notificationElements list
 */
public class NotificationMessage {		
	/**
	 * Stays null unless the five-argument constructor sets it.
	 */
	String notificationType = null;
	/**
	 * 0 means unset.
	 */
	long time;
	private String statusBarMessage;
	private String notificationPanelTitle;
	private String notificationPanelText;
	private int notificationIconResource = 0;
	Class<?> notificationClickIntentClass;
	List<NotificationMessage> notificationElements;
	private String[] tags;
	private boolean doVibrate = false;
	private boolean doSound = false;
	private boolean doLed = false;
	private int notificationSettingsEnabled = 0;
	int ledColor = 0xFFFF00FF;//purple;
	String sound = "content://settings/system/notification_sound";
	int number = 0;
	/**
	 * On click the target starts in a new task, activities above it are cleared and it is reused
	 * if already on top.
	 */
	int notificationClickIntentFlags = Intent.FLAG_ACTIVITY_NEW_TASK
			| Intent.FLAG_ACTIVITY_CLEAR_TOP
			| Intent.FLAG_ACTIVITY_SINGLE_TOP;
	
	Bundle notificationClickIntentBundle = new Bundle();
	int notificationPendingIntentFlags = PendingIntent.FLAG_CANCEL_CURRENT;
	int notificationId = 0;
	private int priority;

	private boolean notificationStatusBarEnabled;
	int flags = 0;
	int RED_FLAG = 1;
	int BLUE_FLAG = 2;
	int GREEN_FLAG = 3;
	int YELLOW_FLAG = 4;
	int PURPLE_FLAG = 5;
	int flagResource = 0;
	boolean dontShow = false;
	
	/**
	 * Filled by setIntent with the result of Notification.intentToByteArray; getIntent returns
	 * these bytes, not an Intent.
	 */
	private byte[] intentByteArray;
	
	public String bgColor = null;
	
	protected Long dbId;
	
	/**
	 * The status bar message also serves as the panel title, and the icon stays 0.
	 */
	public NotificationMessage(String statusBarMessage,
			String notificationPanelText) {		
		super();
		this.statusBarMessage = statusBarMessage;
		this.notificationPanelTitle = statusBarMessage;
		this.notificationPanelText = notificationPanelText;
		this.notificationIconResource = 0;
	}

	public NotificationMessage(String statusBarMessage,			
			String notificationPanelTitle, String notificationPanelText,
			int notificationIconResource) {
		// Same as the five-argument form with a null type.
		this(null, statusBarMessage,notificationPanelTitle, notificationPanelText, notificationIconResource);
	}

	public NotificationMessage(String notificationType, String statusBarMessage,
			String notificationPanelTitle, String notificationPanelText,
			int notificationIconResource) {
		super();
		this.notificationType = notificationType;
		this.statusBarMessage = statusBarMessage;
		this.notificationPanelTitle = notificationPanelTitle;
		this.notificationPanelText = notificationPanelText;
		this.notificationIconResource = notificationIconResource;
	}
	
	/**
	 * Creates the list on first use. Adding the same child twice lists it twice. Returns this for
	 * chaining.
	 */
	public NotificationMessage addNotificationElement(NotificationMessage e){
		if (notificationElements==null){
			notificationElements = new ArrayList<NotificationMessage>();
		}
		notificationElements.add(e);
		return this;
	}
	
	public int getFlagResource() {
		return flagResource;
	}

	public byte[] getIntent() {
		return intentByteArray;
	}

	public int getLedColor() {
		return ledColor;
	}

	/**
	 * Null until a child is added or a list is set.
	 */
	public List<NotificationMessage> getNotificationElements() {
		return notificationElements;
	}

	
	public int getNotificationIconResource() {
		return notificationIconResource;
	}

	public int getNotificationId() {
		return notificationId;
	}
	
	public String getNotificationPanelText() {
		return notificationPanelText;
	}

	public String getNotificationPanelTitle() {
		return notificationPanelTitle;
	}

	public String getNotificationType() {
		return notificationType;
	}

	/**
	 * Returns 1 once setNotificationSettings has run and 0 before, telling whether the sound,
	 * vibrate and light choices were set at all.
	 */
	public int getNotificationTypeSet() {
		return notificationSettingsEnabled;
	}

	public int getNumber() {
		return number;
	}

	public int getPriority() {
		return priority;
	}

	public String getSound() {
		return sound;
	}

	public String getStatusBarMessage() {
		return statusBarMessage;
	}

	public String[] getTags() {
		return tags;
	}

	/**
	 * An unset or non-positive time gives the current clock, so two calls can return different
	 * values.
	 */
	public long getTime() {
		return time>0? time : System.currentTimeMillis();
	}
	
	public boolean isDoLed() {
		return doLed;
	}

	public boolean isDoSound() {
		return doSound;
	}

	public boolean isDoVibrate() {
		return doVibrate;
	}	
	
	public boolean isDontShow() {
		return dontShow;
	}

	public boolean isNotificationStatusBarEnabled() {
		return notificationStatusBarEnabled;
	}

	public void setBgColor(String bgColor) {
		this.bgColor = bgColor;
	}
	
	public void setDontShow(boolean dontShow) {
		this.dontShow = dontShow;
	}
	
	public void setFlagResource(int flagResource) {
		this.flagResource = flagResource;
	}

	public NotificationMessage setFlags(int flags) {
		this.flags = flags;
		return this;
	}
	
	public void setIntent(Intent intent) {
		this.intentByteArray = Notification.intentToByteArray(intent);
	}
	
	public NotificationMessage setNotificationClickIntentBundle(
			Bundle notificationClickIntentBundle) {
		this.notificationClickIntentBundle = notificationClickIntentBundle;
		return this;
	}
	
	public NotificationMessage setNotificationClickIntentClass(
			Class<?> notificationClickIntentClass) {
		this.notificationClickIntentClass = notificationClickIntentClass;
		return this;
	}
	
	/**
	 * Replaces any list built by addNotificationElement; later adds go into the list given here.
	 */
	public void setNotificationElements(List<NotificationMessage> notificationElements) {
		this.notificationElements = notificationElements;
	}

	public NotificationMessage setNotificationIconResource(int notificationIconResource) {
		this.notificationIconResource = notificationIconResource;
		return this;
	}

	public NotificationMessage setNotificationId(int notificationId) {
		this.notificationId = notificationId;
		return this;
	}

	public NotificationMessage setNotificationSettings(boolean doSound,
			boolean doVibrate, boolean doLed) {
		this.notificationSettingsEnabled = 1;
		this.doVibrate  = doVibrate;
		this.doSound = doSound;
		this.doLed = doLed;
		return this;
	}
	
	public void setNotificationStatusBarEnabled(boolean notificationStatusBarEnabled) {
		this.notificationStatusBarEnabled = notificationStatusBarEnabled;
	}
	
	public NotificationMessage setNumber(int number) {
		this.number = number;
		return this;
	}

	public NotificationMessage setPriority(int priority) {
		this.priority = priority;
		return this;
	}

	public NotificationMessage setSound(String sound) {
		this.sound = sound;
		return this;
	}

	public void setStatusBarMessage(String statusBarMessage) {
		this.statusBarMessage = statusBarMessage;
	}

	/**
	 * Keeps the varargs array as passed; a call with no arguments stores an empty array, not null.
	 */
	public NotificationMessage setTags(String ... s) {
		this.tags = s;
		return this;
	}

	/**
	 * 0 or a negative value makes getTime fall back to the current time.
	 */
	public void setTime(long time) {
		this.time = time;
	}
	
	
}
