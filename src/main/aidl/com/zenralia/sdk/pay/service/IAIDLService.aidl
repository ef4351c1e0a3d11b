package com.zenralia.sdk.pay.service;

// What the MJ app reports back to the pay SDK that started it.
interface IAIDLService {
	void registerCallback(String result);
	void loginCallback(String result);
}
