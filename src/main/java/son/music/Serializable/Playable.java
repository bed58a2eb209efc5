/*
 * Four track-control callbacks: previous, play, next and replay.
 */
package son.music.Serializable;

public interface Playable {
    void onTrackPrevious();
    void onTrackPlay();
    void onTrackNext();
    void onTrackReplay();
}
