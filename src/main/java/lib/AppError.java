package lib;

import android.util.Log;

//Registra a exceção não tratada e destrói o grupo da thread.
public class AppError implements Thread.UncaughtExceptionHandler {

	@Override
	public void uncaughtException(Thread thread, Throwable thrwbl) {
	    // Logs under the Util.APP tag, using the thread's name as the message.
	    Log.e(Util.APP, thread.getName(), thrwbl);
		thread.getThreadGroup().destroy();
	}
	
	public static void set(Thread thread){
	}

}
