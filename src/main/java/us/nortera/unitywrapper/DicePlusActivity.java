package us.nortera.unitywrapper;

import com.unity3d.player.UnityPlayerActivity;

import us.nortera.android.sdk.DiceController;

/**
 * A basic extension of the Unity Activity, which handles app lifecycle
 * events that require special handling.
 */
public class DicePlusActivity extends UnityPlayerActivity {
	
	/**
	 * Dice are disconnected before Unity's own stop handling runs, on every stop, including when
	 * the app goes to the background.
	 */
	@Override
	protected void onStop() {
		// disconnect from all dice whenever this activity is stopped
		DiceController.disconnectAllDice();
		super.onStop();
	}
}
