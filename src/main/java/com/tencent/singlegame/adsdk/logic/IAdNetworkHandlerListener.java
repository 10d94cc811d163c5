package com.tencent.singlegame.adsdk.logic;

/**
 * Hears that AdNetworkHandler got new ad data from the service.
 */
public interface IAdNetworkHandlerListener {
	void onNetworkAdDataGet();
}
