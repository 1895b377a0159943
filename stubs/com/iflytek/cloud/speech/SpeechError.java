// Stand-in for iFlytek speech (com.iflytek.cloud.speech.SpeechError): an engine error; this stand-in
// never has one.
package com.iflytek.cloud.speech;

public class SpeechError extends Exception {
}
