/*
 * Callbacks the Unity side implements; Gcm4Unity calls them with registration, unregistration and
 * message results.
 */
package com.solbelor.gcm4unity;

public interface UnityCallBack
{
	void OnRegisterPushFailed(String errorMessage);

	void OnPushNotificationsReceived(String message);

	void OnRegisterPushSucceeded(String registrationId);


	void OnUnregisterPushFailed(String errorMessage);

	void OnUnregisterPushSucceeded(String message);
}
