/*
 * Builds and posts the media-style playback notification for the current track on Android O and
 * later, and does nothing on older versions. Each call decodes the track image and creates
 * broadcast PendingIntents that send replay, previous, play and next actions to
 * NotificationActionService. The result is posted under notification ID 1, replacing the earlier
 * one. The MediaSessionCompat is created once and kept in a static field, so every rebuild uses
 * the same session token. The caller's pos, size, replay and playbutton decide which buttons
 * appear and which icons they show.
 */
package son.music.Help;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.media.session.MediaButtonReceiver;

import son.music.R;
import son.music.Serializable.Track;
import son.music.Themed_music_player_Detail;

public class CreateNotification {
    public static final String ACTION_PREVIOUS = "actionprevious";
    public static final String ACTION_PLAY = "actionplay";
    public static final String ACTION_NEXT = "actionnext";
    public static final String ACTION_REPLAY = "actionreplay";
    /**
     * Holds the last notification built, so other classes can read it.
     */
    public static Notification notification;
    private static MediaSessionCompat mediaSessionCompat;
    /**
     * On Android O and later, a channel with this ID must already be registered, or the posted
     * notification is not shown.
     */
    public static final String CHANNEL_ID = "channel1";
    /**
     * playbutton is the drawable resource ID for the play action. A replay value of 0 selects the
     * off icon, and any other value selects the on icon.
     */
    public static void CreateNotification(Context context, Track track, int playbutton, int pos, int size, int replay){
        if (Build.VERSION.SDK_INT>= Build.VERSION_CODES.O){
            NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(context);
            if (mediaSessionCompat == null) {
                mediaSessionCompat = new MediaSessionCompat(context.getApplicationContext(), "tag");
            }
            mediaSessionCompat.setActive(true);
            Bitmap icon= BitmapFactory.decodeResource(context.getResources(), track.getImage());
            // Request codes 1 to 4, together with distinct actions, keep the four PendingIntents
            // apart; FLAG_UPDATE_CURRENT refreshes an existing one rather than creating another.
            PendingIntent pendingIntentr = PendingIntent.getBroadcast(context, 1,new Intent(context, NotificationActionService.class).setAction(ACTION_REPLAY), PendingIntent.FLAG_UPDATE_CURRENT);
            int replay_icon=0;
            if(0==replay){
                replay_icon=R.drawable.ic_replay_off;
            }
            else
                replay_icon=R.drawable.ic_replay_on;

            PendingIntent pendingIntentp=null;
            int drw_prev=0;
            // On the first track (pos 0), the previous action gets no icon and no intent, so
            // tapping it does nothing.
            if(pos==0){
                pendingIntentp=null;
                drw_prev=0;
            }
            else{
                pendingIntentp=PendingIntent.getBroadcast(context, 2,new Intent(context, NotificationActionService.class).setAction(ACTION_PREVIOUS), PendingIntent.FLAG_UPDATE_CURRENT);
                drw_prev=R.drawable.ic_skip_previous_24;
            }

            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 3,new Intent(context, NotificationActionService.class).setAction(ACTION_PLAY), PendingIntent.FLAG_UPDATE_CURRENT);

            PendingIntent pendingIntentn=null;
            int drw_next=0;
            // The next action is left empty only when pos equals size; with size 5, pos 5 hides it
            // while pos 4 still shows it, so the value the caller passes as size decides where the
            // list ends.
            if(pos==size){
                pendingIntentn=null;
                drw_next=0;
            }
            else{
                pendingIntentn=PendingIntent.getBroadcast(context, 4,new Intent(context, NotificationActionService.class).setAction(ACTION_NEXT), PendingIntent.FLAG_UPDATE_CURRENT);
                drw_next=R.drawable.ic_skip_next_black24;
            }
            Intent i = new Intent(context, Themed_music_player_Detail.class);
            // CLEAR_TOP with SINGLE_TOP brings an existing detail screen forward instead of
            // stacking a new one.
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                            Intent.FLAG_ACTIVITY_SINGLE_TOP);
            PendingIntent intent= PendingIntent.getActivity(context, 0, i, 0);
            // The actions are added in the order replay, previous, play, next, so compact-view
            // indexes 1, 2 and 3 show previous, play and next and leave out replay.
            notification= new NotificationCompat.Builder(context, CHANNEL_ID)
                    .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                    .setSmallIcon(R.drawable.ic_music_note)
                    .setContentTitle(track.getTitle())
                    .setContentText(track.getArtist())
                    .setOnlyAlertOnce(true)
                    .setShowWhen(false)
                    .addAction(replay_icon, "Replay", pendingIntentr)
                    .addAction(drw_prev, "Previous", pendingIntentp)
                    .addAction(playbutton, "Play", pendingIntent)
                    .addAction(drw_next, "Next", pendingIntentn)
                    .setStyle(new androidx.media.app.NotificationCompat.MediaStyle()
                            .setShowActionsInCompactView(1,2,3)
                            .setMediaSession(mediaSessionCompat.getSessionToken())
                            .setShowCancelButton(true)
                            .setCancelButtonIntent(MediaButtonReceiver
                                    .buildMediaButtonPendingIntent(context, PlaybackStateCompat.ACTION_STOP)))
                    .setPriority(NotificationCompat.PRIORITY_LOW)
                    .setContentIntent(intent)
                    .setLargeIcon(icon)
                    .build();
            // Reusing ID 1 updates the visible notification in place on each call.
            notificationManagerCompat.notify(1, notification);
        }
    }
}
