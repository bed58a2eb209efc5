/*
 * Shows a bottom sheet for one downloaded track, with its title, a share button and a delete
 * button. The row id, title and file name travel in the fragment arguments and are read back in
 * onCreateView. Sharing looks for the file under the offmp folder of external storage and hands it
 * to a chooser through a FileProvider URI. Deleting removes the row from the saved-track database,
 * closes the sheet and the host activity, and opens Download_Music again.
 */
package son.music.Help;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.io.File;
import java.util.Objects;

import son.music.Database.Database_save;
import son.music.Download_Music;
import son.music.R;

public class BottomSheetOffline extends BottomSheetDialogFragment {
String tieude, musiclink;
Database_save database_save;
String id;
    /**
     * The system recreates fragments through this no-argument constructor, restoring the arguments
     * Bundle set by the other one.
     */
    public BottomSheetOffline() {
    }

    /**
     * Values go into the arguments Bundle rather than fields, so they survive the fragment being
     * recreated.
     */
    public BottomSheetOffline(String id, String td, String mslink) {
        Bundle args = new Bundle();
        args.putString("id", id);
        args.putString("tieude", td);
        args.putString("musiclink", mslink);
        setArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.bottom_sheet_offline, container, false);
        id = requireArguments().getString("id");
        tieude = requireArguments().getString("tieude");
        musiclink = requireArguments().getString("musiclink");
        TextView tv = (TextView) v.findViewById(R.id.button_td);
        Button tv1 = (Button) v.findViewById(R.id.button_share);
        Button tv2 = (Button) v.findViewById(R.id.button_delete);
        tv.setText(this.tieude);
        database_save=new Database_save(getContext());
        tv1.setOnClickListener(view -> {
            File file_fromMusiclink = new File(Environment.getExternalStorageDirectory() + "/offmp/"+musiclink);
            Toast.makeText(getContext(), "OK:"+musiclink, Toast.LENGTH_LONG).show();
            // When the file is missing, the sheet just closes after the toast and nothing is
            // shared.
            if(file_fromMusiclink.exists()) // file exists or not
            {
                // The authority string must match a provider declared for the app, or
                // getUriForFile throws.
                Uri myFileUri = FileProvider.getUriForFile(getContext(),
                        "com.simplemusicplayer.fileprovider",
                        file_fromMusiclink);
                Intent shareIntent = new Intent(Intent.ACTION_SEND);

                shareIntent.setType("audio/*");
                // Lets the receiving app read the content URI without holding storage permission
                // of its own.
                shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                shareIntent.putExtra(Intent.EXTRA_STREAM, myFileUri);
                startActivity(Intent.createChooser(shareIntent, "Chia sẻ File nhạc"));
            }
            dismiss();
        });
        tv2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The database is opened and closed around this single delete.
                database_save.open();
                database_save.DeleteDb(id);
                database_save.close();
                dismiss();
                // Finishes the current activity and starts a new Download_Music activity in its
                // place.
                Objects.requireNonNull(getActivity()).finish();
                Intent myintent=new Intent();
                myintent.setClass(getContext(), Download_Music.class);
                startActivity(myintent);

            }
        });

        return v;
    }

}
