/*
 * Shows a dialog where the user types an amount to pay at a venue. It checks the amount against
 * the stored coupon balance and whether a card is saved, then sends the payment request. onCreate
 * reads venue_id and calls redeemManually, which builds the input dialog; its pay button calls
 * checkValidation. That either shows an alert, offers to add a card through
 * showCouponAndCardDialogue, or calls payManualCoupon. The reply arrives in callBackWebService,
 * which opens the success notification, stores the new balance and finishes other tracked
 * activities. Window touches are blocked with FLAG_NOT_TOUCHABLE while a request is pending and
 * released afterwards.
 */
package com.fenrino.redeem

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Rect
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.text.InputFilter
import android.text.InputType
import android.text.Spanned
import android.util.Log
import android.view.View
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ProgressBar

import com.fenrino.CommonUtilities
import com.fenrino.NotificationDialogNew
import com.fenrino.NotificationRedeem
import com.fenrino.R
import com.fenrino.card.AddEditDeleteCardActivity
import com.fenrino.constant.Constants
import com.fenrino.constant.CustomEditTextKeyBoard
import com.fenrino.constant.Utils
import com.fenrino.menu.MainMenuFragmentAcitivity
import com.fenrino.request.AsyncTaskRequest
import com.fenrino.request.CallBackWebservice

import java.util.regex.Pattern

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Implements the keyboard-dismissal callback so CustomEditTextKeyBoard can report to this
 * activity; see dismissKeyboard.
 */
class ManualRedeem : Activity(), CustomEditTextKeyBoard.handleDismissingKeyboard {
	var mActivity: Activity? = null
	private var mAsyncTask: AsyncTask<*, *, *>? = null
	var parentLayout: LinearLayout? = null
	/**
	 * Balance parsed in redeemManually from Utils.getbottel_count; amounts at or below it go
	 * straight to payment in checkValidation.
	 */
	private var userCoupon = 0.0
	/**
	 * Passed on to ConfirmRedeemReceipt by requestManuallyCoupon; nothing here changes it from the
	 * empty default.
	 */
	private var happy_hour = ""
	private var venue_id = ""
	private val mHandler = Handler()
	var isPaid: Boolean? = false
	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.menual_reddem_layout)
		mActivity = this
		CommonUtilities.setProgressDialog(findViewById<View>(R.id.progress_bar_horiz) as ProgressBar, mActivity, true)
		// venue_id must be present; a launching Intent without it throws here through the non-null
		// assertion.
		venue_id = intent.getStringExtra("venue_id")!!
		parentLayout = findViewById<View>(R.id.parentLayout) as LinearLayout
		redeemManually()
		// Clears any touch block so the freshly shown dialog responds to taps.
		window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
	}

	/**
	 * super is not called, so the back key does not close this activity; it only reapplies the
	 * keyboard mode.
	 */
	override fun onBackPressed() {
		window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE or WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)
	}

	/**
	 * Registers a layout listener that measures how much of the root view the visible frame leaves
	 * uncovered; the open and closed branches only follow the logged height.
	 */
	fun detectKeyboard() {
		parentLayout!!.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
			override fun onGlobalLayout() {
				val r = Rect()
				parentLayout!!.getWindowVisibleDisplayFrame(r)
				val screenHeight = parentLayout!!.rootView.height
				// r.bottom is the position above soft keypad or device button.
				// if keypad is shown, the r.bottom is smaller than that before.
				val keypadHeight = screenHeight - r.bottom
				Log.d("EmailLoginFragment", "keypadHeight = $keypadHeight")
				if (keypadHeight > screenHeight * 0.15) { // 0.15 ratio is perhaps enough to determine keypad height.
					// keyboard is opened
				} else {
					// keyboard is closed
				}
			}
		})
	}

	/**
	 * Sends the amount as text to the payRedemptionToVenue endpoint; callBackWebService handles
	 * the reply and lifts the touch block.
	 */
	private fun payManualCoupon(total: String) {
		val postParams = Bundle()
		postParams.putString("showHtml", "no")
		postParams.putString("id_user", Utils.getuserid(mActivity))
		postParams.putString("id_venue", venue_id)
		postParams.putString("total", total)
		// block touches while the payment request runs
		window.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
		if (Utils.checkNetworkConnection(mActivity)) {
			// A second tap while a request is still running returns here, so the touch block stays
			// until that earlier request's callback clears it.
			if (mAsyncTask?.getStatus() == AsyncTask.Status.RUNNING) {
				return
			}
			Utils.hideSoftKeyboard(this)
			mAsyncTask = AsyncTaskRequest(callBackWebService, findViewById<View>(R.id.progress_bar_horiz) as ProgressBar, Constants.payRedemptionToVenue,
					"payRedemptionToVenue").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, postParams)
		} else {
			// With no network no callback will run, so the touch block is lifted right away.
			Utils.showWithFinishAlertDialog(mActivity, Constants.NetworkErrorMessage)
			window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
		}
	}

	override fun onResume() {
		super.onResume()
		window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE or WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)
	}

	private fun redeemManually() {
		window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE or WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)
		setTheme(R.style.Theme_Transparent_Custom1)
		userCoupon = if (!Utils.getbottel_count(mActivity).equals("", ignoreCase = true) && !Utils.getbottel_count(mActivity).equals("0", ignoreCase = true)) {
			Utils.getbottel_count(mActivity).toDouble()
		} else {
			0.0
		}
		val input = CustomEditTextKeyBoard(mActivity)
		input.setRawInputType(InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL)
		input.filters = arrayOf<InputFilter>(DecimalDigitsInputFilter(9, 2))
		val enterAmount = getString(R.string.enteramount)
		val alertbox = AlertDialog.Builder(mActivity)
				.setMessage(enterAmount.toString()
						.replace("###", intent.getStringExtra("venue_name")!!))
				.setView(input)
				.setCancelable(false)
				.setPositiveButton(if (Build.VERSION.SDK_INT >= 21) "Pay" else "Cancel", null)
				.setNegativeButton(if (Build.VERSION.SDK_INT >= 21) "Cancel" else "Pay", null).create()
		val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
		imm.showSoftInput(input, InputMethodManager.SHOW_IMPLICIT)
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY)
		input.setHandleDismissingKeyboard(this)
		// Returning true for the Done action consumes that IME event, so the default Done handling
		// does not run.
		input.setOnEditorActionListener { v, actionId, event -> actionId == EditorInfo.IME_ACTION_DONE }
		alertbox.setOnShowListener(object : DialogInterface.OnShowListener {
			override fun onShow(dialog: DialogInterface) {
				val d = dialog as AlertDialog
				d.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(object : View.OnClickListener {
					override fun onClick(v: View) {
						if (Build.VERSION.SDK_INT >= 21) {
							checkValidation(input, dialog)
						} else {
							Utils.hideSoftKeyboard(this@ManualRedeem)
							dialog.dismiss()
							setResult(Activity.RESULT_CANCELED)
							finish()
						}
					}
				})
				d.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(object : View.OnClickListener {
					override fun onClick(v: View) {
						if (Build.VERSION.SDK_INT >= 21) {
							Utils.hideSoftKeyboard(this@ManualRedeem)
							dialog.dismiss()
							setResult(Activity.RESULT_CANCELED)
							finish()
						} else {
							checkValidation(input, dialog)
						}
					}
				})
			}
		})
		alertbox.show()
	}

	/**
	 * Returns "" to reject an edit when the text already in the field (dest) fails the pattern;
	 * returning null keeps the edit as typed. The check runs on the field's content before the
	 * edit is applied.
	 */
	inner class DecimalDigitsInputFilter(digitsBeforeZero: Int, digitsAfterZero: Int) : InputFilter {
		private val mPattern: Pattern
		override fun filter(source: CharSequence, start: Int, end: Int, dest: Spanned, dstart: Int,
							dend: Int): CharSequence? {
			val matcher = mPattern.matcher(dest.subSequence(0, dstart).toString() + source.subSequence(start, end) + dest.subSequence(dend, dest.length))
			return if (!matcher.matches()) "" else null
		}

		init {
			// With 9 and 2 the pattern allows up to 9 digits, optionally followed by a dot and at
			// most two digits. It also allows an empty text or a lone dot.
			mPattern = Pattern.compile("[0-9]{0," + digitsBeforeZero + "}+((\\.[0-9]{0," +
					digitsAfterZero + "})?)||(\\.)?")
		}
	}

	/**
	 * check validation of redeem coupon
	 */
	fun checkValidation(input: EditText, dialog: DialogInterface) {
		// Hides the keyboard, dismisses the dialog and blocks touches before any branch runs. The
		// block is lifted only by payManualCoupon's offline path or by the web callback.
		window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE or WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
		Utils.hideSoftKeyboard(mActivity)
		dialog.dismiss()
		window.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
		val total = input.text.toString()
		var couponAmount: Double
		val trimmed = total.trim { it <= ' ' }
		// Text that cannot be parsed, such as ".", becomes 0.0 and lands in the "Enter valid
		// amount." branch.
		couponAmount = try {
			if (trimmed.length > 0) {
				trimmed.toDouble()
			} else {
				0.0
			}
		} catch (e: Exception) {
			e.printStackTrace()
			0.0
		}
		// Example: with a balance of 10.0, an amount of 7.5 pays directly. An amount of 12 with no
		// saved card ("" or "no" from Utils.isCard) shows the add-card dialog; with a card saved
		// it pays anyway.
		if (trimmed.length == 0) {
			Utils.showWithFinishAlertDialog(mActivity, "Enter amount.")
		} else if (couponAmount == 0.0) {
			Utils.showWithFinishAlertDialog(mActivity, "Enter valid amount.")
		} else if (couponAmount <= userCoupon) {
			Utils.hideSoftKeyboard(mActivity)
			payManualCoupon(trimmed)
		} else {
			if (Utils.isCard(mActivity).length == 0 || Utils.isCard(mActivity).equals("no", ignoreCase = true)) {
				showCouponAndCardDialogue()
			} else {
				Utils.hideSoftKeyboard(mActivity)
				payManualCoupon(trimmed)
			}
		}
	}

	private fun requestManuallyCoupon(coupon: String) {
		val intent = Intent(mActivity, ConfirmRedeemReceipt::class.java)
		var confirmDetails: JSONArray? = null
		try {
			confirmDetails = JSONArray(getJsonObject(coupon).toString())
		} catch (e: JSONException) {
			e.printStackTrace()
		}
		// confirmDetails stays null only if the JSONArray parse failed, and the assertion then
		// throws.
		intent.putExtra("confirmDetails", confirmDetails!!.toString())
		intent.putExtra("totalAmount", coupon.toDouble())
		intent.putExtra("manual", "manual")
		intent.putExtra("happy_hour", happy_hour)
		intent.putExtra("id_venue", venue_id)
		if (getIntent().hasExtra("sales_tax")) {
			intent.putExtra("sales_tax", getIntent().getStringExtra("sales_tax"))
		}
		startActivity(intent)
		finish()
	}

	/**
	 * Offers to add a card or cancel; both choices finish this activity with RESULT_CANCELED. The
	 * button sides swap by SDK version, as in the amount dialog.
	 */
	fun showCouponAndCardDialogue() {
		val alertDialog = AlertDialog.Builder(mActivity)
		// Setting Dialog Message
		alertDialog.setMessage(resources.getString(R.string.inSufficientCoupon))
		if (Build.VERSION.SDK_INT >= 21) {
			alertDialog.setPositiveButton("Add Card"
			) { dialog, which ->
				dialog.cancel()
				val intent = Intent(mActivity, AddEditDeleteCardActivity::class.java)
				intent.putExtra("payment", "payment")
				startActivity(intent)
				setResult(Activity.RESULT_CANCELED)
				finish()
			}
			alertDialog.setNegativeButton("Cancel"
			) { dialog, which ->
				dialog.cancel()
				setResult(Activity.RESULT_CANCELED)
				finish()
			}
		} else {
			alertDialog.setPositiveButton("Cancel"
			) { dialog, which ->
				dialog.cancel()
				setResult(Activity.RESULT_CANCELED)
				finish()
			}
			alertDialog.setNegativeButton("Add Card"
			) { dialog, which ->
				dialog.cancel()
				val intent = Intent(mActivity, AddEditDeleteCardActivity::class.java)
				intent.putExtra("payment", "payment")
				startActivity(intent)
				setResult(Activity.RESULT_CANCELED)
				finish()
			}
		}
		// Showing Alert Message
		alertDialog.show()
	}

	/**
	 * Wraps the amount in a single drink-detail object titled "Manual". Price, happy-hour price
	 * and quantity all carry the same string, and the other fields are empty.
	 */
	private fun getJsonObject(drinkPrice: String): JSONArray {
		val array = JSONArray()
		val e_drink_detail = JSONObject()
		try {
			e_drink_detail.put("id_drink_detail", "")
			e_drink_detail.put("drink_type_id", "")
			e_drink_detail.put("id_venue", "" + venue_id)
			e_drink_detail.put("drink_title", "Manual")
			e_drink_detail.put("drink_price", drinkPrice)
			e_drink_detail.put("hh_drink_price", drinkPrice)
			e_drink_detail.put("color_code", "")
			e_drink_detail.put("category_name", "")
			e_drink_detail.put("drink_quantity", drinkPrice)
		} catch (e: JSONException) {
			e.printStackTrace()
		}
		array.put(e_drink_detail)
		return array
	}

	/**
	 * Handles the payRedemptionToVenue reply. Blank, Error_SMTP or ConnectionTimeOut results skip
	 * parsing. A reply without status or message makes getString throw out of this method before
	 * the touch unblock below is scheduled.
	 */
	private var callBackWebService: CallBackWebservice = object : CallBackWebservice {
		@Throws(JSONException::class)
		override fun callBackFunction(result: String, action: String) {
			if (!result.isBlank() && result != Constants.Error_SMTP && result != Constants.ConnectionTimeOut) {
				val json = JSONObject(result)
				val status = json.getString("status")
				val message = json.getString("message")
				if (status.equals("success", ignoreCase = true)) {
					val notification_intent = Intent(mActivity, NotificationRedeem::class.java)
					if (!message.isNullOrEmpty()) {
						notification_intent.putExtra("message", message)
					} else {
						notification_intent.putExtra("message", "Successfully redeemed.")
					}
					startActivity(notification_intent)
					// An empty total_coupon is stored as "0", so redeemManually parses the balance
					// as 0.0 next time.
					if (json.has("total_coupon") && json.optString("total_coupon") != null) {
						if (!json.getString("total_coupon").equals(""
										, ignoreCase = true)) {
							Utils.savebottle_count(mActivity, json.getString("total_coupon"))
						} else {
							Utils.savebottle_count(mActivity, "0")
						}
					}
					// Finishes every tracked activity except the main menu and the two
					// notification screens, so the just-started NotificationRedeem stays above the
					// menu.
					var i = 0
					val size = Utils.mActivityList.size
					while (i < size) {
						if (Utils.mActivityList[i] is MainMenuFragmentAcitivity) {
						} else if (Utils.mActivityList[i] is NotificationRedeem) {
						} else if (Utils.mActivityList[i] is NotificationDialogNew) {
						} else {
							Utils.mActivityList[i].finish()
						}
						i++
					}
					finish()
				} else {
					// The card flag from the server is saved first, so a later checkValidation
					// gets the same answer from Utils.isCard.
					if (json.has("is_card_added") && json.optString("is_card_added") != null) {
						Utils.isCardSave(mActivity, json.getString("is_card_added"))
					}
					if ((json.has("is_card_added") && json.optString("is_card_added") != null
									&& json.getString("is_card_added").equals("no"
									, ignoreCase = true))) {
						showCouponAndCardDialogue()
					} else {
						Utils.showWithFinishAlertDialog(mActivity, message)
					}
				}
			} else {
				Utils.showWithFinishAlertDialog(mActivity, Constants.NetworkErrorMessage)
			}
			try {
				val handler = Handler()
				// The touch block is lifted one second after any non-throwing reply, whether it
				// succeeded or failed.
				handler.postDelayed({
					window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
				}, 1000)
			} catch (e: Exception) {
			}
		}
	}

	/**
	 * Left empty, so the keyboard callback from the input field has no effect here.
	 */
	override fun dismissKeyboard() {
	}
}
