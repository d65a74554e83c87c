/*
 * Builds a tools screen whose two buttons each open a yes/no confirmation while
 * AppState.isConnected is true. Confirming the reset button loads the "Reset" command list from
 * the database into MainActivity.commandBuffer and patches one entry. It then starts a worker
 * thread that waits briefly for the adapter to go idle, runs a CommandSender to completion, posts
 * step 8 and finally clears AppState.busy. Confirming the second button sends nothing to the
 * adapter: it opens a further dialog whose Yes starts an ACTION_VIEW intent for a fixed URI.
 * onResume and onPause act as a pair, setting AppState.pcmVisible and swapping the drawer
 * indicator for an up arrow.
 */
package ru.tornevex.ffconfig3lite;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

/**
 * Screen with two buttons. Both check AppState.isConnected and, when it is false, only post step 1.
 */
public class PcmFragment extends Fragment {

    /**
     * Static fields, reassigned on every onCreateView to the buttons of the most recently inflated
     * view.
     */
    public static Button resetPcmButton;
    public static Button resetKam16Button;



    /**
     * Step code of the last post to UiStepRunnable. It is written both from the UI thread and from
     * the reset worker thread, and it only serves as the argument of the post that follows it.
     */
    int uiStep;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {


        final View root = inflater.inflate(R.layout.fragment_pcm, container, false);
        setHasOptionsMenu(true);
        // Each time the view is built, the shared ECU address is overwritten with this value,
        // replacing whatever an earlier screen left there.
        AppState.ecuAddress = "7E8";
        MainActivity.toolbar.setTitle(MainActivity.resources.getString(R.string.instrumenty));
        MainActivity.toolbar.setSubtitle(MainActivity.resources.getString(R.string.Pcm));
        resetPcmButton = root.findViewById(R.id.buttonResetPcm);
        resetPcmButton.setOnClickListener(v -> {
            if (AppState.isConnected)
            {

                // The dialog uses root's context. Only its Yes handler does any work; No just
                // closes it.
                final androidx.appcompat.app.AlertDialog dialog = new androidx.appcompat.app.AlertDialog.Builder(root.getContext())
                        .setTitle(R.string.Vipolnit)
                        .setNegativeButton(android.R.string.no, null)
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // busy stays true for the whole worker run below and is cleared
                                // only at its very end.
                                AppState.busy = true;
                                AppState.commandSetName = "Reset";
                                // Loads the list named by commandSetName into the shared buffer.
                                // The list must hold at least 12 entries, or the write to entry 11
                                // below throws ArrayIndexOutOfBoundsException on the UI thread.
                                MainActivity.commandBuffer = MainActivity.databaseHelper.getDataLines(AppState.commandSetName);
                                // Replaces entry 11 of what the database returned. The patch is
                                // applied before the worker thread and its sender are started.
                                MainActivity.commandBuffer[11] = "ATSH7E0\r";
                                // The sleeps and the join run on this worker thread, so the UI
                                // thread is not blocked.
                                Thread thr1 = new Thread() {
                                    @Override
                                    public void run() {
                                        int x = 0;

                                        // wait for the adapter to become idle, at most about 300 ms
                                        while (AppState.adapterStopped | AppState.securityPending | AppState.readerBusy) {
                                            SystemClock.sleep(1);
                                            x++;
                                            if (x == 300) {
                                                if (AppState.debug) {System.out.println("Ждал FragmenPcm 300");}

                                                break;

                                            }
                                        }

                                        // The sender is created only after the wait ends, whether
                                        // the adapter went idle or the 300 ms limit ran out.
                                        CommandSender sender = new CommandSender(MainActivity.uiHandler);
                                        sender.start();

                                        try {
                                            // join blocks this worker until the sender finishes.
                                            // If the join is interrupted, the trace is printed and
                                            // the steps below still run.
                                            sender.join();
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                        // Step 8 dismisses the shared wait dialog on the UI
                                        // thread.
                                        uiStep = 8;
                                        MainActivity.uiHandler.post(new UiStepRunnable(uiStep));
                                        // busy is cleared only after a further 300 ms pause that
                                        // follows the dismiss post.
                                        SystemClock.sleep(300);
                                        AppState.busy = false;
                                    }
                                };
                                thr1.start();

                            }
                        })
                        .create();
                dialog.show();
                // getButton returns the buttons only after show(), which is why the colours are
                // set after it.
                dialog.getButton(DialogInterface.BUTTON_NEGATIVE)
                        .setTextColor(MainActivity.resources.getColor(R.color.colorAccent));
                dialog.getButton(DialogInterface.BUTTON_POSITIVE)
                        .setTextColor(MainActivity.resources.getColor(R.color.colorPrimary));
            }
            else
            {
                uiStep = 1;
                MainActivity.uiHandler.post(new UiStepRunnable(uiStep));
            }
        });

        resetKam16Button = root.findViewById(R.id.buttonResetKam16);
        resetKam16Button.setOnClickListener(v -> {
            if (AppState.isConnected)
            {
                final androidx.appcompat.app.AlertDialog dialog = new androidx.appcompat.app.AlertDialog.Builder(root.getContext())
                        .setTitle(R.string.Zapisat)
                        .setNegativeButton(android.R.string.no, null)
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {

                                // This second dialog is built on the application-wide
                                // MainActivity.appContext instead of root's context.
                                final androidx.appcompat.app.AlertDialog fullVersionDialog = new androidx.appcompat.app.AlertDialog.Builder(MainActivity.appContext)
                                        .setTitle(R.string.Dostupno_v_polnoi)
                                        .setNegativeButton(android.R.string.no, null)
                                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(DialogInterface dialog, int whichButton) {

                                                // Yes in the second dialog starts the view intent
                                                // from this fragment.
                                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                                intent.setData(Uri.parse("market://details?id=ru.example.ffconfig3"));
                                                startActivity(intent);
                                            }
                                        })
                                        .create();
                                fullVersionDialog.show();



                            }
                        })
                        .create();
                dialog.show();
                // Unlike the reset dialog, which uses MainActivity.resources, these colours come
                // from the fragment's own getResources().
                dialog.getButton(DialogInterface.BUTTON_NEGATIVE)
                        .setTextColor(getResources().getColor(R.color.colorAccent));
                dialog.getButton(DialogInterface.BUTTON_POSITIVE)
                        .setTextColor(getResources().getColor(R.color.colorPrimary));
            }
            else
            {
                uiStep = 1;
                MainActivity.uiHandler.post(new UiStepRunnable(uiStep));
            }
        });

        return root;
    }

    /**
     * Marks the screen visible. onPause reverses each setting made here.
     */
    @Override
    public void onResume() {
        super.onResume();
        AppState.pcmVisible = true;
        MainActivity.drawerToggle.setDrawerIndicatorEnabled(false);
        MainActivity.drawerToggle.syncState();
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Clears pcmVisible and undoes onResume, passing true to drawerToggle.setDrawerIndicatorEnabled where onResume passes false.
     */
    @Override
    public void onPause() {
        super.onPause();
        AppState.pcmVisible = false;
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        MainActivity.drawerToggle.setDrawerIndicatorEnabled(true);
        MainActivity.drawerToggle.syncState();
    }


}
