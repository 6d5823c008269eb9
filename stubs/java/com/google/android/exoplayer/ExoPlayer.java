// Stand-in for ExoPlayer r1 (a player engine that drives the device's audio): plays no sound; while prepared and set to play it reads the stream through the renderer's data source.
package com.google.android.exoplayer;

public class ExoPlayer {

    public static final class Factory {
        public static ExoPlayer newInstance(int rendererCount) {
            return new ExoPlayer();
        }
    }

    private MediaCodecAudioTrackRenderer renderer;
    private boolean playWhenReady;
    private Thread loader;

    public synchronized void prepare(MediaCodecAudioTrackRenderer renderer) {
        stop(); // a new prepare ends the previous stream
        this.renderer = renderer;
        update();
    }

    public synchronized void setPlayWhenReady(boolean playWhenReady) {
        this.playWhenReady = playWhenReady;
        update();
    }

    public synchronized boolean getPlayWhenReady() {
        return playWhenReady;
    }

    /** Drops the prepared renderer; playWhenReady is kept, a new prepare is needed to play again. */
    public synchronized void stop() {
        renderer = null;
        update();
    }

    public void release() {
        stop();
    }

    /** Delivered at once to the target; a message to no renderer goes nowhere. */
    public void sendMessage(MediaCodecAudioTrackRenderer target, int messageType, Object message) {
        if (target != null) {
            target.handleMessage(messageType, message);
        }
    }

    /** The renderer of the last prepare, or null once stopped. */
    public synchronized MediaCodecAudioTrackRenderer getRenderer() {
        return renderer;
    }

    // One loader thread reads the stream while a renderer is prepared and playWhenReady is set.
    private void update() {
        boolean play = renderer != null && playWhenReady;
        if (play && loader == null) {
            loader = new Thread(renderer.getSampleSource()::load, "ExoPlayer:Loader");
            loader.setDaemon(true);
            loader.start();
        } else if (!play && loader != null) {
            loader.interrupt();
            loader = null;
        }
    }
}
