package com.gotye.api;

/** Gotye SDK stand-in (see GotyeAPI): voice effect of a talk; the stand-in microphone has only the plain voice. */
public enum WhineMode {
	DEFAULT
}
