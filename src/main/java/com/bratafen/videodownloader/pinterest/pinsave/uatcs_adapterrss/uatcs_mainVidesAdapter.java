/*
 * Lists saved video files in a RecyclerView and handles each row's actions: play, share, delete
 * and rename. Each row's model holds a file path, read with getTitle(). That path drives the shown
 * name, the Glide thumbnail, the player intent, the FileProvider share URI, deletion and renaming.
 * Deleting and renaming change the file on disk first, and only on success update modelList or the
 * row's model. updateList swaps in a new list and redraws every row.
 */
package com.bratafen.videodownloader.pinterest.pinsave.uatcs_adapterrss;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bratafen.videodownloader.pinterest.pinsave.R;
import com.bratafen.videodownloader.pinterest.pinsave.uatcs_models.uatcs_videosModel;
import com.bratafen.videodownloader.pinterest.pinsave.uatcs_ui.uatcs_FullScrenVdeoPlayer;

import java.io.File;
import java.util.ArrayList;

public class uatcs_mainVidesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * One field shared by all rows and overwritten on each bind; it holds the file name of the row
     * bound most recently.
     */
    String vidName=" ";
    /**
     * The list the adapter reads from; deletions remove entries from this same list object.
     */
    private ArrayList<uatcs_videosModel> modelList;
    private Context mContext;

    public uatcs_mainVidesAdapter(Context mContext, ArrayList<uatcs_videosModel> modelList) {
        this.mContext = mContext;
        this.modelList = modelList;


    }


    /**
     * Keeps the given list reference itself, not a copy, so later deletions also change the
     * caller's list.
     */
    public void updateList(ArrayList<uatcs_videosModel> list) {
        modelList = list;
        notifyDataSetChanged();
    }

    //to set the view
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recycler_list, parent, false);
        return new ViewHolder(view);
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Only rows built by this adapter's ViewHolder are bound; any other holder type is left
        // untouched.
        if (holder instanceof ViewHolder) {
            final uatcs_videosModel model = getItem(position);
            final ViewHolder genericViewHolder = (ViewHolder) holder;
            // Any exception while binding is printed, and the rest of this row's setup is skipped.
            try {
                genericViewHolder.lin_delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {


                        new AlertDialog.Builder(mContext)
                                .setTitle("Delete this file?")
                                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The entry is removed only if File.delete() returns true,
                                        // so the list never drops a file that is still on disk.
                                        if (deleteFiles(model.getTitle())) {
                                        modelList.remove(position);
                                        // A full refresh rebinds every row, so each listener
                                        // captures its row's new position and model.
                                        notifyDataSetChanged();
                                        }
                                    }
                                })
                                .setNeutralButton("No", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                })
                                .show();
                    }
                });

                genericViewHolder.imgShare.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        shareVideo(model.getTitle());
                    }
                });



                Log.d("vidNameasd", "onBindViewHolder: "+model.getTitle());
                if(model.getTitle()!=null){
                    // Keeps the last path segment with its slash, e.g. "/sdcard/Pins/clip.mp4"
                    // gives "/clip.mp4", which the next line turns into "clip".
                    vidName = model.getTitle().substring(model.getTitle().lastIndexOf("/"));
                }
                genericViewHolder.tvTittle.setText(vidName.replace("/", "").replace(".mp4",""));
                genericViewHolder.imgFull.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mContext, uatcs_FullScrenVdeoPlayer.class);
                        // The player activity reads these extras: the file path and a ShowBar
                        // value of 2.
                        intent.putExtra("StringIneedVideo", model.getTitle());
                        intent.putExtra("ShowBar", 2);
                        mContext.startActivity(intent);
                    }
                });

                genericViewHolder.renameVid.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showDialog(genericViewHolder.tvTittle);
                    }
                    private void showDialog(TextView tvTittle) {
                        final Dialog alertDialog = new Dialog(mContext, R.style.CustomDialog);
                        alertDialog.setContentView(R.layout.rename_dialog);
                        // The folder part of the path, e.g. "/sdcard/Pins" from
                        // "/sdcard/Pins/clip.mp4"; the new name is joined onto it.
                        final String pathName =  model.getTitle().substring(0,model.getTitle().lastIndexOf("/"));
                        final EditText editTextRename = alertDialog.findViewById(R.id.et_name);
                        // The field starts with the shown name, which has no ".mp4" suffix.
                        editTextRename.setText(tvTittle.getText());

                        Button btn_ok = alertDialog.findViewById(R.id.btn_ok);

                        btn_ok.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {



                                File file = new File(model.getTitle());

                                try{
                                    String newName = editTextRename.getText().toString();
                                    // With an empty name, the dialog closes and nothing is
                                    // renamed.
                                    if(!newName.isEmpty()){
                                        // "holiday" becomes "/sdcard/Pins/holiday.mp4", while
                                        // "holiday.mp4" is used as is; the check is contains, so
                                        // ".mp4" anywhere in the name skips adding the suffix.
                                        if(!newName.contains(".mp4")){


                                            Log.d("pathaasgoogttt", "onClick:   "+pathName+"            "+editTextRename.getText().toString()+"         "+newName);
                                            renamed(file, new File(pathName + "/" + newName + ".mp4"), newName, tvTittle);
                                        }else{
                                            renamed(file, new File(pathName + "/" + newName), newName, tvTittle);

                                        }





                                        alertDialog.dismiss();
                                    }else{
                                        alertDialog.dismiss();
                                    }





                                }catch (Exception e){
                                    // If renaming throws, the dialog is still closed, and the file
                                    // and row stay as they were.
                                    alertDialog.dismiss();
                                    e.printStackTrace();
                                }

                            }
                        });
                        alertDialog.show();
                    }

                    // The row's model takes the new path, so later taps on this row find the file.
                    private void renamed(File file, File target, String newName, TextView tvTittle) {
                        // File.renameTo returns false on failure instead of throwing, so a failed
                        // rename shows the toast and leaves the model and label unchanged.
                        if (file.renameTo(target)) {
                            model.setTitle(target.getPath());
                            tvTittle.setText(newName);
                        } else {
                            Toast.makeText(mContext, "Could not rename the file", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                genericViewHolder.thumbImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mContext, uatcs_FullScrenVdeoPlayer.class);
                        intent.putExtra("StringIneedVideo", model.getTitle());
                        intent.putExtra("ShowBar", 2);
                        mContext.startActivity(intent);
                    }
                });



                // Glide makes the thumbnail from the local video path and caches both the source
                // and the center-cropped result on disk.
                Glide.with(mContext)
                        .asBitmap()
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .centerCrop()
                        .load(model.getTitle()).into(genericViewHolder.thumbImage);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }


    /**
     * returns the total size of the list
     */
    @Override
    public int getItemCount() {
        return modelList.size();
    }


    /**
     * Holds the row's views, found once when the row is inflated so binds can reuse them.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView thumbImage;
        private LinearLayout lin_delete, imgFull, imgShare;
        private TextView tvTittle;
        private FrameLayout renameVid;

        ViewHolder(View view) {
            super(view);

            thumbImage = view.findViewById(R.id.feedImage1);
            imgFull =  view.findViewById(R.id.lin_full_status);
            lin_delete = view.findViewById(R.id.lin_delete);
            imgShare = view.findViewById(R.id.lin_share_video_status);
            tvTittle= view.findViewById(R.id.tvTittle);
            renameVid= view.findViewById(R.id.tvEdit);


        }
    }

    private uatcs_videosModel getItem(int position) {
        return modelList.get(position);
    }

    /**
     * Returns false when the file cannot be deleted or an exception is thrown, so the caller keeps
     * the row.
     */
    private boolean deleteFiles(String path) {
        try {
            File file = new File(path);
            return file.delete();

        } catch (Exception e) {
            Log.e("tag", e.getMessage());
            return false;
        }
    }

    private void shareVideo(String path) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("video/*");
        // The authority must match a FileProvider declared with the package name plus ".provider";
        // getUriForFile throws if the path is outside that provider's configured paths.
        shareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(mContext, mContext.getPackageName() + ".provider", new File(path)));
        // Lets the app that receives the share read the content URI without storage permission.
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // The chooser lets the user pick the target app each time, even if one is set as the
        // default.
        mContext.startActivity(Intent.createChooser(shareIntent, "Share"));
    }


}
