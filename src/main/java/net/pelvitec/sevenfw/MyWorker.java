package net.pelvitec.sevenfw;

import android.content.Context;

import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

public class MyWorker extends Worker {

    public MyWorker(Context context, WorkerParameters param){
        super(context, param);
    }

    @Override
    public ListenableWorker.Result doWork() {

        sevenActivity mSevenActivity = sevenActivity.getInstance();
        Debug.Logger.log("CreateBackGroundJub doWork");
        // Before the activity has set up the request queue there is nothing to send.
        if (mSevenActivity != null) {
            mSevenActivity.connectUpdate();
        }

        // Indicate whether work finished successfully with the Result
        androidx.work.Data outputData = new androidx.work.Data.Builder()
                .putString("Key", "value")
                .build();
        return ListenableWorker.Result.success(outputData);
    }

    @Override
    public void onStopped() {
    }
}
