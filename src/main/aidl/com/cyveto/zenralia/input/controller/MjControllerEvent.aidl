package com.cyveto.zenralia.input.controller;

parcelable MjControllerEvent;
