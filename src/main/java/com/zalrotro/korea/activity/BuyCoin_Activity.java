/*
 * Shows the item_list strings as a pick-one list, blocks rows already owned, and hands the chosen
 * item to billing. Ownership is loaded into purchased before the adapter exists. A tap stores the
 * row in selectedPosition and its billing index, mapped through itemOrder, in selectedItem. Both
 * exits go through dismiss, which stores 2345 with GamePrefs.setActivityResult before finish.
 */
package com.zalrotro.korea.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrotro.korea.billing.BillingManager;
import com.zalrotro.korea.data.GamePrefs;
import com.zalrotro.korea.data.UserPrefs;
import com.zalrotro.korea.phone.puzzlei.R;
import com.zalrotro.korea.utils.DataFileUtils;

import java.util.ArrayList;

public class BuyCoin_Activity extends Activity {
	private BillingManager billing;
	private ImageView cancelButton;
	private ImageView buyButton;
	private ItemAdapter adapter;

	/**
	 * Billing index of the chosen item, -1 until a row is tapped; the buy button answers a
	 * negative value with a toast instead.
	 */
	private int selectedItem = -1;
	private int selectedPosition = -1;
	/**
	 * Turns true once a purchase flow is launched; after that, further buy taps return at once.
	 */
	private boolean purchasing = false;
	// 1 marks an item that is already owned
	private int[] purchased = new int[7];
	// maps list positions to billing item indices
	private final int[] itemOrder = {4, 0, 3, 2, 6, 1, 5};
	/**
	 * Owned rows ignore taps. Tapping row 2 sets selectedPosition to 2 and selectedItem to
	 * itemOrder[2], which is 3, and notifyDataSetChanged redraws every row so the old highlight
	 * goes. purchased and itemOrder hold seven slots each, so the list may have at most seven
	 * rows.
	 */
	private final ListView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override // android.widget.AdapterView.OnItemClickListener
		public void onItemClick(AdapterView<?> adapterView, View view, int itemPos, long id) {
			if (purchased[itemPos] == 1) {
				return;
			}
			selectedPosition = itemPos;
			selectedItem = itemOrder[itemPos];
			adapter.notifyDataSetChanged();
		}
	};

	private void dismiss() {
		GamePrefs.setActivityResult(2345);
		finish();
	}

	/**
	 * Slot 0 is always marked not owned. Premium users get slots 1 to 6 marked owned. For other
	 * users, slot i takes character i of DataFileUtils.accessImageCode(0, ""), so the code
	 * "0101100" gives 0,1,0,1,1,0,0. Only the value 1 counts as owned elsewhere.
	 */
	private void loadPurchaseState() {
		boolean isPremium = UserPrefs.isPremiumUser();
		this.purchased[0] = 0;
		if (isPremium) {
            for (int i = 1; i < 7; i++) {
                this.purchased[i] = 1;
            }
            return;
        }
		try {
			String accessImageCode = DataFileUtils.accessImageCode(0, "");
			for (int i2 = 1; i2 < 7; i2++) {
				this.purchased[i2] = Integer.parseInt(accessImageCode.substring(i2, i2 + 1));
			}
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(getApplicationContext(), "714", Toast.LENGTH_SHORT).show();
		}
	}

	private void initViews() {
		// Runs before the adapter is attached, so the first drawing already sees ownership.
		loadPurchaseState();
		ListView listView = findViewById(R.id.lv_buy_listview);
		this.cancelButton = findViewById(R.id.ib_cancel);
		this.buyButton = findViewById(R.id.ib_buy);
		String[] stringArray = getResources().getStringArray(R.array.item_list);
		int length = stringArray.length;
		ArrayList<ListItem> arrayList = new ArrayList<>();
		for (int i = 0; i < length; i++) {
			arrayList.add(new ListItem(stringArray[i], false, i));
		}
		this.adapter = new ItemAdapter(getApplicationContext(), R.layout.inapp_item, arrayList);
		listView.setAdapter(this.adapter);
		listView.setOnItemClickListener(this.itemClickListener);
	}

	public static class ListItem {
		private String name;
		private int position;
		private boolean checked;

		ListItem(String name, boolean checked, int position) {
			this.name = name;
			this.checked = checked;
			this.position = position;
		}

		public String getName() {
			return this.name;
		}

		int getPosition() {
			return this.position;
		}

		public boolean isChecked() {
			return this.checked;
		}
	}

	/**
	 * Keeps its own reference to the row list and answers count, item and position from it.
	 * Because ListItem does not override equals, lastIndexOf matches the exact instance.
	 */
	public class ItemAdapter extends ArrayAdapter<ListItem> {
		private int layoutResId;
		private ArrayList<ListItem> items;
		private LayoutInflater inflater;

		ItemAdapter(Context context, int i, ArrayList<ListItem> arrayList) {
			super(context, i, arrayList);
			this.layoutResId = i;
			this.items = arrayList;
			this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override // android.widget.ArrayAdapter
		public int getPosition(ListItem listItem) {
			return this.items.lastIndexOf(listItem);
		}

		@Override // android.widget.Adapter, android.widget.ArrayAdapter
		public int getCount() {
			return this.items.size();
		}

		@Override // android.widget.ArrayAdapter
		public ListItem getItem(int i) {
			return this.items.get(i);
		}

		/**
		 * Views are recycled, so every branch sets both text color and check state; otherwise a
		 * reused view would keep another row's styling. Owned rows get #22ffffff and no check, the
		 * selected row gets #ffffff00 with a check, and other rows get #ccffffff unchecked.
		 */
		@Override // android.widget.Adapter
		public View getView(int position, View view, ViewGroup viewGroup) {
			if (view == null) {
				view = this.inflater.inflate(this.layoutResId, (ViewGroup) null);
			}
			ListItem item = getItem(position);
			if (item != null) {
				TextView textView = view.findViewById(R.id.bt_name);
				CheckBox checkBox = view.findViewById(R.id.bt_check);
				TextView positionText = view.findViewById(R.id.list_position);
				textView.setText(item.getName());
				positionText.setText(String.valueOf(item.getPosition()));
				checkBox.setChecked(item.isChecked());
				if (BuyCoin_Activity.this.purchased[position] == 1) {
					textView.setTextColor(Color.parseColor("#22ffffff"));
					checkBox.setChecked(false);
				} else {
					if (BuyCoin_Activity.this.selectedPosition == position) {
						textView.setTextColor(Color.parseColor("#ffffff00"));
						checkBox.setChecked(true);
						return view;
					}
					textView.setTextColor(Color.parseColor("#ccffffff"));
					checkBox.setChecked(false);
				}
			}
			return view;
		}
	}

	@Override // android.app.Activity
	protected void onCreate(Bundle bundle) {
		// Window setup must come before super.onCreate and setContentView, because
		// requestWindowFeature throws once content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
		layoutParams.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		layoutParams.dimAmount = 0.5f;
		getWindow().setAttributes(layoutParams);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(bundle);
		setContentView(R.layout.buycoin_activity);
		initViews();
		this.billing = new BillingManager(this);
		this.cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override // android.view.View.OnClickListener
			public void onClick(View view) {
				BuyCoin_Activity.this.setResult(RESULT_CANCELED);
				BuyCoin_Activity.this.dismiss();
			}
		});
		this.buyButton.setOnClickListener(new View.OnClickListener() {
			@Override // android.view.View.OnClickListener
			public void onClick(View view) {
				// A running purchase blocks the tap first, then a missing choice shows a toast,
				// and only then is the choice saved. Row 0 maps to selectedItem 4, so
				// ownedPurchases.get(4) goes to the flow. Without a billing connection no flow
				// starts, yet the activity still returns -1, the RESULT_OK value, and closes.
				if (purchasing) {
					return;
				}
				if (selectedItem < 0) {
					DataFileUtils.makeToast(getString(R.string.selectitem), 0).show();
					return;
				}
				GamePrefs.setBuyCode(selectedItem);
				if (billing.connectionState == BillingManager.ConnectionState.connected) {
					billing.launchPurchaseFlow(billing.ownedPurchases.get(selectedItem));
					purchasing = true;
				}
				setResult(-1);
				dismiss();
			}
		});
	}

	@Override // android.app.Activity
	protected void onDestroy() {
		this.adapter.clear();
		if (this.billing != null) {
			this.billing = null;
		}
		overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_up);
		super.onDestroy();
	}

	@Override // android.app.Activity
	public void onPause() {
		super.onPause();
	}

	@Override // android.app.Activity
	protected void onResume() {
		super.onResume();
	}
}
