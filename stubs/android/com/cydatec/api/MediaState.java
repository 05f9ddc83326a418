// Stand-in for the SIP library's media state: what the audio of the current call can do and is doing.
package com.cydatec.api;

public class MediaState {

    public boolean canMute;
    public boolean isMuted;
    public boolean canSpeaker;
    public boolean isSpeakerOn;
    public boolean isBluetoothOn;

    public MediaState() {
    }

    public MediaState(MediaState other) {
        canMute = other.canMute;
        isMuted = other.isMuted;
        canSpeaker = other.canSpeaker;
        isSpeakerOn = other.isSpeakerOn;
        isBluetoothOn = other.isBluetoothOn;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof MediaState)) {
            return false;
        }
        MediaState other = (MediaState) o;
        return canMute == other.canMute && isMuted == other.isMuted && canSpeaker == other.canSpeaker
                && isSpeakerOn == other.isSpeakerOn && isBluetoothOn == other.isBluetoothOn;
    }

    @Override
    public int hashCode() {
        return (canMute ? 1 : 0) | (isMuted ? 2 : 0) | (canSpeaker ? 4 : 0) | (isSpeakerOn ? 8 : 0)
                | (isBluetoothOn ? 16 : 0);
    }
}
