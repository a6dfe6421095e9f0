package lib;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;

import br.com.daldelix.lib.R;

/**
 * Funcional para o SELECIONE DATA, Login e base para alertbox basico
 * Mostrar um AlertBox de informação; ou item adicional para um prompt
 */
@SuppressLint("NewApi")
public class DialogUtil {


	/**
	 * Dialog results are kept in static fields shared by every caller. DateMonth is 1-based (1 to
	 * 12).
	 */
	public static int DateYear;
	public static int DateMonth;
	public static int DateDay;
	public static String LoginUser;
	public static String LoginPassword;
	public static boolean LoginConfirm;
	
	private static void Show(Context context, String title, String message, DialogInterface.OnClickListener onClick)
	{
		// Wraps the context in the Holo dialog theme whatever the caller's theme is.
		context = new ContextThemeWrapper(context, android.R.style.Theme_Holo_Dialog);
		
		AlertDialog b = new AlertDialog.Builder(context)
		.setTitle(title)
		.setMessage(message)
		.setPositiveButton("OK", onClick)
		.create();
		
		b.show();
	}
	
	/**
	 * Returns the dialog without showing it; the caller calls show().
	 */
	private static AlertDialog Confirm(Context context, String title, String message, DialogInterface.OnClickListener onClick)
	{
		context = new ContextThemeWrapper(context, android.R.style.Theme_Holo_Dialog);
		
		return new AlertDialog.Builder(context)
		.setIconAttribute(android.R.attr.alertDialogIcon)
		.setTitle(title)
		.setMessage(message)
		.setNegativeButton("No",null)
		.setPositiveButton("Sim", onClick)
		.create();
	}

	@SuppressLint("InflateParams")
	public static AlertDialog Login(Context context){
		// Results are reset first, so LoginConfirm stays false unless the user presses
		// "Confirmar".
		LoginConfirm = false; LoginPassword = ""; LoginUser = "";
		
		LayoutInflater inflater = LayoutInflater.from(context);
		
		View exampleView = inflater.inflate(R.layout.dialog_login, null);

		final EditText USER =  (EditText) exampleView.findViewById(R.id.etUser);
		final EditText Pass =   (EditText) exampleView.findViewById(R.id.etPassword);
		// The dialog is returned unshown. LoginUser and LoginPassword are valid only after it
		// closes with LoginConfirm true.
		return new AlertDialog.Builder(context)
		.setTitle("Informaes do usurio") //TODO: localizar string
		.setView(exampleView)
		.setPositiveButton("Confirmar", new DialogInterface.OnClickListener() {// TODO localizar strings
			public void onClick(DialogInterface dialog, int which) {
				// Both values are trimmed, so surrounding spaces are dropped.
				LoginUser = USER.getText().toString().trim();
				LoginPassword = Pass.getText().toString().trim();
				LoginConfirm = true;
			}
		})
		.setNegativeButton("Cancelar", null)
		.create();
	}


	/**
	 * Não faz nada.
	 */
	@Deprecated
	public static void SelectDate(final Activity curActivity, final ParentRefresh parentRefresh, int curYear, int curMonth, int curDay) {
	}
	
	 /**
     * Classe de apenas para Seleção de Data
     */
    @SuppressLint("ValidFragment")
    @SuppressWarnings("deprecation")
	public static class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
    	
    	private Dialog mDialog;
    	private ParentRefresh parent;
    	
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			// The picker uses 0-based months: DateMonth 3 opens on month index 2.
			mDialog = new DatePickerDialog(getActivity(), this, DateYear, DateMonth-1, DateDay);
	        return mDialog;
		}

		@Override
		public void onDateSet(DatePicker picker, int year, int month, int day) {
			DateDay = day;
			// Converts back to 1-based: index 2 is stored as 3.
			DateMonth = month+1;
			DateYear = year;
			// The statics are updated before the parent is notified, so the refresh reads the new
			// date. Nothing sets a parent, so the new date is only kept in the statics then.
			if (parent != null)
				parent.onParentRefresh();
		}
		
    }

}
