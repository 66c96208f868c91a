/*
 * Builds a search-filter screen whose choices are kept in the "filter" shared preferences and
 * turned into a RequestRetrieveNearbyUsers when the apply button is pressed. onCreateView binds
 * the views, reloads the saved values into fields, and then wires the distance seek bar, the
 * enum-backed spinner rows and two shared NumberPickers that edit either the age range or the
 * height range. mPickerMode decides which pair of int fields and which min/max text views those
 * pickers write to. Spinner picks arrive through onItemSelected and are stored as enum keys. On
 * apply, the fields are saved, converted to request parameters in miles and inches, and handed to
 * the ApplyFilter callback.
 */
package com.jalderen.jalderen.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.jalderen.jalderen.R;
import com.jalderen.jalderen.activity.util.ActivityUtils;
import com.jalderen.jalderen.api.request.RequestRetrieveNearbyUsers;
import com.jalderen.jalderen.fragment.callback.ApplyFilter;
import com.jalderen.jalderen.fragment.util.FragmentUtils;
import com.jalderen.jalderen.model.JalderenEnum;
import com.jalderen.jalderen.model.JalderenEnumWrapper;
import com.jalderen.jalderen.model.JalderenUser;
import com.jalderen.jalderen.model.util.ModelUtils;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

/**
 * Acts as the item-selected listener for every spinner row; onItemSelected tells the rows apart by
 * a tag on the spinner's parent view.
 */
public class FilterFragment extends BaseJalderenFragment implements AdapterView.OnItemSelectedListener {

    /**
     * Milliseconds to wait after a picker stops changing before the other picker is pulled into
     * line, so the min never ends up above the max.
     */
    public static final int PICKER_CATCHUP_DELAY = 600;
    /**
     * Age picker range is MIN_AGE_YEARS to MAX_AGE_YEARS; MIN_AGE_YEARS is also the value
     * ageFormatter shows as the "Any" label.
     */
    public static final int MAX_AGE_YEARS = 100;
    public static final int MIN_AGE_YEARS = 17;
    /**
     * Values for mPickerMode, which routes picker changes to the age fields or the height fields.
     */
    public static final String MODE_HEIGHT = "height";
    public static final String MODE_AGE = "age";
    /**
     * Metric height picker range; the lower bound is shown as "Any" by heightFormatter and is
     * never sent as a height bound.
     */
    public static final int MIN_HEIGHT_CENTIMETERS = 90;
    public static final int MAX_HEIGHT_CENTIMETERS = 214;
    /**
     * Centimetres per inch; heights picked in centimetres are divided by this before being sent.
     */
    public static final double CM_TO_INCH_CONV_FACTOR = 2.54;
    /**
     * Miles per kilometre; used to convert a km distance label to miles for the request radius.
     */
    public static final double KM_TO_MILE_CONV_FACTOR = 0.621371;

    //UI
    @BindView(R.id.looking_for_spinner)
    LinearLayout lookingForSpinner;
    /**
     * Each of these rows is an inflated layout, not a Spinner; FragmentUtils fills it, and its
     * child views are found by id.
     */
    @BindView(R.id.identity_spinner)
    LinearLayout identitySpinner;
    @BindView(R.id.online_spinner)
    LinearLayout onlineSpinner;
    @BindView(R.id.status_spinner)
    LinearLayout statusSpinner;
    @BindView(R.id.hair_color_spinner)
    LinearLayout hairColorSpinner;
    @BindView(R.id.ethnicity_spinner)
    LinearLayout ethnicitySpinner;
    @BindView(R.id.age_range_spinner)
    LinearLayout ageRangeSpinner;
    @BindView(R.id.height_spinner)
    LinearLayout heightSpinner;
    @BindView(R.id.gender_spinner)
    LinearLayout genderSpinner;
    @BindView(R.id.distance_seekbar)
    LinearLayout distanceSeekbar;
    @BindView(R.id.apply_filter_button)
    Button applyFilterButton;
    /**
     * Container for the two NumberPickers, shown and hidden as a unit; the recursive touch setup
     * skips it.
     */
    @BindView(R.id.number_picker_holder)
    LinearLayout numberPickerHolder;
    @BindView(R.id.number_picker_min)
    NumberPicker numberPickerMin;
    @BindView(R.id.number_picker_max)
    NumberPicker numberPickerMax;
    @BindView(R.id.filter_view)
    RelativeLayout filterView;
    @BindView(R.id.filter_scroll)
    ScrollView filterScroll;
    /**
     * Imperial height picker range in inches; 35 is shown as "Any" and is never sent as a bound.
     */
    final static public int MAX_HEIGHT_INCHES = 84;
    final static public int MIN_HEIGHT_INCHES = 35;
    /**
     * Each seek bar step is STEP_SIZE progress units; step index STEP_MAX means "Any", and lower
     * steps index into the distance_values array.
     */
    public final static int STEP_SIZE = 10;
    public final static int STEP_MAX = 14;

    /**
     * Receives the built request; it must be set through addFilterCallback before the apply button
     * is pressed, because the click handler calls it without a null check.
     */
    ApplyFilter mApplyCallback;
    View mView;
    /**
     * Point at the min/max labels of whichever range row, age or height, was configured most
     * recently; the picker listeners write through them.
     */
    TextView minTextView;
    TextView maxTextView;
    /**
     * Runs the delayed catch-up runnables on the thread that created the fragment; each listener
     * cancels its pending runnable before it posts a new one.
     */
    Handler rangePickerCatchUpHandler = new Handler();
    Runnable maxCatchUpRunnable;
    Runnable minCatchUpRunnable;

    /**
     * Chosen range bounds; 0 means nothing chosen and is shown as "Any". Height units follow
     * mUserIsMetric, centimetres or inches.
     */
    int minAge;
    int maxAge;
    int minHeight;
    int maxHeight;
    /**
     * Read once in onCreate; it decides the height picker units, the height formatting and the
     * distance label unit for the life of the fragment.
     */
    boolean mUserIsMetric;

    /**
     * Holds the distance label text exactly as shown, for example "10 km", "25 mi" or the Any
     * label; createFilterRequest parses it back.
     */
    String mDistance = "Any";
    /**
     * Enum keys picked in the spinners; an empty string means nothing picked.
     */
    String lookingForKey = "";
    String identityKey = "";
    String availabilityKey = "";
    String statusKey = "";
    String hairColorKey = "";
    String ethnicityKey = "";
    String genderKey = "";
    /**
     * Empty when no picker is open, otherwise MODE_AGE or MODE_HEIGHT.
     */
    String mPickerMode = "";

    public static FilterFragment newInstance() {
        return new FilterFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses the application context to look up the current user only for the unit setting.
        JalderenUser currentUser = JalderenUser.getCurrentUser(getContext().getApplicationContext());
        mUserIsMetric = JalderenUser.getUserIsMetric(currentUser);
    }

    public void addFilterCallback(ApplyFilter applyCallback) {
        mApplyCallback = applyCallback;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Clears the container's existing children before this fragment's view is inflated into
        // it.
        if (container != null) {
            container.removeAllViews();
        }
        mView = inflater.inflate(R.layout.fragment_filter, container, false);
        // Binding has to come first, since restoreValuesFromPrefs and every configure step below
        // look up children of the bound rows.
        ButterKnife.bind(this, mView);
        // Loads the fields before the seek bar and spinners are set up, because those read the
        // fields to choose their initial positions.
        restoreValuesFromPrefs();
        setUpRangeSelectors();
        configureSeekbar();
        configureSpinners();

        setUpApplyButton();
        // Runs after every child exists, so that the touch-to-hide listener reaches the whole
        // inflated tree.
        setHidePickersOnOtherTouch(mView);
        ActivityUtils.sendToAnalytics(getActivity(), getString(R.string.home_filter));

        return mView;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Writes every filter field under the same keys that restoreValuesFromPrefs reads; apply()
     * commits in the background. Only the apply button calls it, so unapplied edits are not saved.
     */
    private void saveFilterStates() {
        SharedPreferences prefs = getContext().getApplicationContext().getSharedPreferences("filter", Context.MODE_PRIVATE);
        SharedPreferences.Editor editPrefs = prefs.edit();
        editPrefs.putString("distance", mDistance);
        editPrefs.putString("looking_for", lookingForKey);
        editPrefs.putString("identity", identityKey);
        editPrefs.putString("availability", availabilityKey);
        editPrefs.putString("status", statusKey);
        editPrefs.putString("hair_color", hairColorKey);
        editPrefs.putString("ethnicity", ethnicityKey);
        editPrefs.putString("gender", genderKey);
        editPrefs.putInt("max_age", maxAge);
        editPrefs.putInt("min_age", minAge);
        editPrefs.putInt("max_height", maxHeight);
        editPrefs.putInt("min_height", minHeight);
        editPrefs.apply();
    }

    /**
     * Puts the fields back to their "Any" state and redraws the seek bar, spinners and range
     * labels from them, with availability set to the "GREEN" key rather than empty. Nothing is
     * saved here; the reset only persists if the user then applies.
     */
    public void resetFilters() {
        lookingForKey = "";
        identityKey = "";
        availabilityKey = "GREEN";
        statusKey = "";
        hairColorKey = "";
        ethnicityKey = "";
        mDistance = "Any";
        maxAge = 0;
        minAge = 0;
        maxHeight = 0;
        minHeight = 0;
        genderKey = "";
        configureSeekbar();
        configureSpinners();
        restoreRangePickers();
    }

    /**
     * Missing keys come back as "" or 0, which the rest of the code treats as "Any". Distance
     * defaults to "", which configureSeekbar swaps for the Any label.
     */
    private void restoreValuesFromPrefs() {
        SharedPreferences prefs = getContext().getApplicationContext().getSharedPreferences("filter", Context.MODE_PRIVATE);
        lookingForKey = prefs.getString("looking_for", "");
        identityKey = prefs.getString("identity", "");
        availabilityKey = prefs.getString("availability", "");
        statusKey = prefs.getString("status", "");
        hairColorKey = prefs.getString("hair_color", "");
        ethnicityKey = prefs.getString("ethnicity", "");
        mDistance = prefs.getString("distance", "");
        maxAge = prefs.getInt("max_age", 0);
        minAge = prefs.getInt("min_age", 0);
        maxHeight = prefs.getInt("max_height", 0);
        minHeight = prefs.getInt("min_height", 0);
        genderKey = prefs.getString("gender", "");
        // Only updates the row labels; the pickers themselves are filled when a row is tapped.
        restoreRangePickers();
    }

    /**
     * Writes labels for both rows, leaving minTextView and maxTextView pointing at the height row.
     * A value of 0 shows the Any string, and any other value goes through the same formatter the
     * pickers use.
     */
    private void restoreRangePickers() {
        minTextView = (TextView) ageRangeSpinner.findViewById(R.id.min_text_view);
        maxTextView = (TextView) ageRangeSpinner.findViewById(R.id.max_text_view);
        minTextView.setText(minAge != 0 ? ageFormatter.format(minAge) : getString(R.string.any_cap));
        maxTextView.setText(maxAge != 0 ? ageFormatter.format(maxAge) : getString(R.string.any_cap));
        minTextView = (TextView) heightSpinner.findViewById(R.id.min_text_view);
        maxTextView = (TextView) heightSpinner.findViewById(R.id.max_text_view);
        minTextView.setText(minHeight != 0 ? heightFormatter.format(minHeight) : getString(R.string.any_cap));
        maxTextView.setText(maxHeight != 0 ? heightFormatter.format(maxHeight) : getString(R.string.any_cap));
    }

    /**
     * Both rows share the two pickers. A tap first reloads the pickers for that row and then
     * toggles them: they open if another row or no row was active, and close if the same row is
     * tapped again.
     */
    private void setUpRangeSelectors() {
        ((TextView) ageRangeSpinner.findViewById(R.id.spinner_text_view)).setText(R.string.age);
        ((TextView) heightSpinner.findViewById(R.id.spinner_text_view)).setText(R.string.height);
        heightSpinner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Configures before toggling, so the pickers always show this row's range and
                // stored values when they appear.
                configureRangePickersForHeight();
                if (!mPickerMode.equals(MODE_HEIGHT)) {
                    showNumberPickers();
                    // The mode is set even when showNumberPickers leaves the holder hidden, so a
                    // second tap on the same row calls hideNumberPickers.
                    mPickerMode = MODE_HEIGHT;
                } else {
                    hideNumberPickers();
                }
            }
        });

        ageRangeSpinner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                configureRangePickersForAge();
                if (!mPickerMode.equals(MODE_AGE)) {
                    showNumberPickers();
                    mPickerMode = MODE_AGE;
                } else {
                    hideNumberPickers();
                }
            }
        });

        // Changing the max updates its label at once, then schedules a check. If the max has
        // fallen below the min, the min is lowered to match. Example: min 30 and max scrolled to
        // 25 gives min 25 after PICKER_CATCHUP_DELAY.
        numberPickerMax.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, final int oldVal, final int newVal) {
                // Cancels the check from the previous tick, so only the last value of a quick
                // scroll is acted on.
                rangePickerCatchUpHandler.removeCallbacks(minCatchUpRunnable);
                minCatchUpRunnable = new Runnable() {
                    @Override
                    public void run() {
                        // Neither picker may be at its minimum, which the formatters show as
                        // "Any". An open-ended side is not clamped.
                        if (numberPickerMin.getValue() != numberPickerMin.getMinValue() && numberPickerMax.getValue() != numberPickerMax.getMinValue()) {
                            if (newVal < numberPickerMin.getValue()) {
                                numberPickerMin.setValue(newVal);
                                setMaxTextByMode(newVal);
                            }
                        }
                    }
                };
                rangePickerCatchUpHandler.postDelayed(minCatchUpRunnable, PICKER_CATCHUP_DELAY);
                // Also stores both picker values into the age or height fields for the current
                // mode.
                setMaxTextByMode(newVal);
            }
        });
        // Mirror of the max listener: if the new min rises above the max, the max is raised to it
        // after the delay. Example: max 40 and min scrolled to 45 gives max 45.
        numberPickerMin.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, final int oldVal, final int newVal) {
                rangePickerCatchUpHandler.removeCallbacks(maxCatchUpRunnable);
                maxCatchUpRunnable = new Runnable() {
                    @Override
                    public void run() {
                        if (numberPickerMin.getValue() != numberPickerMin.getMinValue() && numberPickerMax.getValue() != numberPickerMax.getMinValue()) {
                            if (newVal > numberPickerMax.getValue()) {
                                numberPickerMax.setValue(newVal);
                                setMinTextByMode(newVal);
                            }
                        }
                    }
                };
                rangePickerCatchUpHandler.postDelayed(maxCatchUpRunnable, PICKER_CATCHUP_DELAY);
                setMinTextByMode(newVal);
            }
        });

        // Tapping either picker closes the pickers.
        numberPickerMin.setOnClickListener(getNumberPickerOnClickListener());
        numberPickerMax.setOnClickListener(getNumberPickerOnClickListener());
    }

    private View.OnClickListener getNumberPickerOnClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideNumberPickers();
            }
        };
    }

    /**
     * Walks the view tree depth-first and gives each view, except the two range rows and the two
     * pickers, a touch listener that closes the pickers when a touch is released. The recursion
     * does not descend into number_picker_holder.
     */
    public void setHidePickersOnOtherTouch(View v) {

        if (!(v.getId() == R.id.age_range_spinner || v.getId() == R.id.height_spinner || v.getId() == R.id.number_picker_min || v.getId() == R.id.number_picker_max)) {
            v.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    // ScrollViews are excluded, so touches on the scroll container itself do not
                    // close the pickers.
                    if (motionEvent.getAction() == MotionEvent.ACTION_UP && !(view instanceof ScrollView)) {
                        hideNumberPickers();
                    }
                    // Returning false leaves the event unconsumed, so the view's own click and
                    // scroll handling still runs.
                    return false;
                }
            });
        }

        if (v instanceof ViewGroup && v.getId() != R.id.number_picker_holder) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View nextChild = ((ViewGroup) v).getChildAt(i);
                setHidePickersOnOtherTouch(nextChild);
            }
        }
    }

    /**
     * Sets the min label to newVal, refreshes the max label from its picker, and then copies both
     * picker values into the fields of the current mode. With no mode set, nothing changes.
     */
    private void setMinTextByMode(int newVal) {
        switch (mPickerMode) {
            case MODE_AGE:
                minTextView.setText(ageFormatter.format(newVal));
                maxTextView.setText(ageFormatter.format(numberPickerMax.getValue()));
                minAge = numberPickerMin.getValue();
                maxAge = numberPickerMax.getValue();
                break;
            case MODE_HEIGHT:
                minTextView.setText(heightFormatter.format(newVal));
                maxTextView.setText(heightFormatter.format(numberPickerMax.getValue()));
                minHeight = numberPickerMin.getValue();
                maxHeight = numberPickerMax.getValue();
                break;
        }
    }

    /**
     * Same as setMinTextByMode, but newVal goes to the max label. Both fields are always re-read
     * from the pickers.
     */
    private void setMaxTextByMode(int newVal) {
        switch (mPickerMode) {
            case MODE_AGE:
                maxTextView.setText(ageFormatter.format(newVal));
                minTextView.setText(ageFormatter.format(numberPickerMin.getValue()));
                minAge = numberPickerMin.getValue();
                maxAge = numberPickerMax.getValue();
                break;
            case MODE_HEIGHT:
                maxTextView.setText(heightFormatter.format(newVal));
                minTextView.setText(heightFormatter.format(numberPickerMin.getValue()));
                minHeight = numberPickerMin.getValue();
                maxHeight = numberPickerMax.getValue();
                break;
        }
    }

    /**
     * The holder becomes visible only when the bottoms of the scroll view and the root layout line
     * up; otherwise the call does nothing.
     */
    private void showNumberPickers() {
        if (filterScroll.getBottom() == filterView.getBottom()) {
            numberPickerHolder.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Clearing the mode makes later picker callbacks write nothing until a row is tapped again.
     */
    private void hideNumberPickers() {
        mPickerMode = "";
        numberPickerHolder.setVisibility(View.GONE);
        flipDrawableArrowsDown();
    }

    /**
     * The seek bar position comes from mDistance. The Any label maps to step STEP_MAX, and any
     * other label is stripped of its unit and looked up in distance_values. Example: "10 km"
     * becomes "10", and if that is entry 3 the progress is 30.
     */
    private void configureSeekbar() {
        final TextView label;

        ((TextView) distanceSeekbar.findViewById(R.id.spinner_text_view)).setText(R.string.distance);
        label = (TextView) distanceSeekbar.findViewById(R.id.seek_bar_label);
        SeekBar seekBar = (SeekBar) distanceSeekbar.findViewById(R.id.seekbar_actual_seekbar);

        // An empty distance is shown as the Any label, and mDistance then takes that label text.
        label.setText((mDistance.isEmpty() ? getString(R.string.any_cap) : mDistance));
        if (mDistance.isEmpty()) {
            mDistance = label.getText().toString();
        }
        int indexDefault;
        // Compares with the literal "Any", not with the any_cap resource string; the replace turns
        // "Any" into "14", so the progress is 140.
        if (mDistance.equals("Any")) {
            indexDefault = Integer.parseInt(mDistance.trim().replace("Any", Integer.toString(STEP_MAX)));
        } else {
            String distance = mDistance.trim().replace(" mi", "");
            distance = distance.replace(" km", "");
            // A value not found in the array gives indexOf -1, which is then passed to setProgress
            // as -10.
            List distanceValues = Arrays.asList(getResources().getStringArray(R.array.distance_values));
            indexDefault = distanceValues.indexOf(distance);
        }
        seekBar.setProgress(indexDefault * STEP_SIZE);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // snap the progress to the nearest lower step
                int step = progress / STEP_SIZE;
                // Integer division has already dropped the remainder, so the rounding changes
                // nothing. Example: progress 57 gives step 5 and snaps back to 50.
                progress = Math.round(progress / STEP_SIZE) * STEP_SIZE;
                // At STEP_MAX the label becomes Any, which createFilterRequest turns into no
                // radius at all.
                if (step == STEP_MAX) {
                    label.setText(getContext().getString(R.string.any_cap));
                } else {
                    // The label unit follows the user's unit setting, and the same distance_values
                    // entry is used for both units.
                    if (mUserIsMetric) {
                        label.setText(String.format(getContext().getString(R.string.filter_distance_kilometers), getResources().getStringArray(R.array.distance_values)[step]));
                    } else {
                        label.setText(String.format(getContext().getString(R.string.filter_distance_miles), getResources().getStringArray(R.array.distance_values)[step]));
                    }
                }
                // mDistance keeps the label text, so saving and the request both work from what
                // the user sees.
                mDistance = label.getText().toString();
                // Moves the thumb onto the step boundary that was just worked out.
                seekBar.setProgress(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    /**
     * Does nothing until minTextView and maxTextView have been assigned.
     */
    private void flipDrawableArrowsUp() {
        if (minTextView != null && maxTextView != null) {
            minTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(getContext(), R.drawable.spinner_arrow_up), null);
            maxTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(getContext(), R.drawable.spinner_arrow_up), null);
        }
    }

    private void flipDrawableArrowsDown() {
        if (minTextView != null && maxTextView != null) {
            minTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(getContext(), R.drawable.spinner_arrow), null);
            maxTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(getContext(), R.drawable.spinner_arrow), null);
        }
    }

    /**
     * Applies the divider drawable to both pickers and stops their child views from taking focus.
     */
    private void configureRangePickers() {
        useHackToSetNumberPickerDividers();
        numberPickerMin.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        numberPickerMax.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
    }

    /**
     * Resets the shared pickers to the age range and formatter and moves the label pointers to the
     * age row. It then sets the pickers from minAge and maxAge, where 0 becomes the picker
     * minimum, which shows as "Any".
     */
    private void configureRangePickersForAge() {
        // This also sets both values to the range minimum; the stored values are applied at the
        // end.
        setNumberPickerValueRange(MIN_AGE_YEARS, MAX_AGE_YEARS);
        numberPickerMin.setFormatter(ageFormatter);
        numberPickerMax.setFormatter(ageFormatter);
        useHackToSetNumberPickerDefaultToShow(numberPickerMin);
        useHackToSetNumberPickerDefaultToShow(numberPickerMax);
        // Runs before the label pointers move, so the row that was active before gets its down
        // arrows back. The new row then gets up arrows.
        flipDrawableArrowsDown();
        minTextView = (TextView) ageRangeSpinner.findViewById(R.id.min_text_view);
        maxTextView = (TextView) ageRangeSpinner.findViewById(R.id.max_text_view);
        flipDrawableArrowsUp();
        configureRangePickers();
        numberPickerMin.setValue(minAge != 0 ? minAge : numberPickerMin.getMinValue());
        numberPickerMax.setValue(maxAge != 0 ? maxAge : numberPickerMax.getMinValue());
    }

    /**
     * Same sequence as for age, but the range follows the unit setting: centimetres 90 to 214 or
     * inches 35 to 84. Stored heights are taken to be in those same units.
     */
    private void configureRangePickersForHeight() {
        if (mUserIsMetric) {
            setNumberPickerValueRange(MIN_HEIGHT_CENTIMETERS, MAX_HEIGHT_CENTIMETERS);
        } else {
            setNumberPickerValueRange(MIN_HEIGHT_INCHES, MAX_HEIGHT_INCHES);
        }
        numberPickerMin.setFormatter(heightFormatter);
        numberPickerMax.setFormatter(heightFormatter);
        useHackToSetNumberPickerDefaultToShow(numberPickerMin);
        useHackToSetNumberPickerDefaultToShow(numberPickerMax);
        flipDrawableArrowsDown();
        minTextView = (TextView) heightSpinner.findViewById(R.id.min_text_view);
        maxTextView = (TextView) heightSpinner.findViewById(R.id.max_text_view);
        flipDrawableArrowsUp();
        configureRangePickers();
        numberPickerMin.setValue(minHeight != 0 ? minHeight : numberPickerMin.getMinValue());
        numberPickerMax.setValue(maxHeight != 0 ? maxHeight : numberPickerMax.getMinValue());
    }

    /**
     * Formats picker values and row labels for age. MIN_AGE_YEARS becomes the Any string, and any
     * other value prints as a plain number.
     */
    NumberPicker.Formatter ageFormatter = new NumberPicker.Formatter() {
        @Override
        public String format(int value) {
            String tmpStr;
            switch (value) {
                case MIN_AGE_YEARS:
                    tmpStr = getContext().getString(R.string.any_cap);
                    break;
                default:
                    tmpStr = Integer.toString(value);
                    break;
            }
            return tmpStr;
        }
    };

    /**
     * Formats heights in the user's units, with the range minimum shown as Any. Imperial values
     * split into feet and inches, so 70 gives 5 and 10. Metric values go into the metric format,
     * for example 175.
     */
    NumberPicker.Formatter heightFormatter = new NumberPicker.Formatter() {
        @Override
        public String format(int value) {
            String tmpStr;
            if (!mUserIsMetric) {
                switch (value) {
                    case MIN_HEIGHT_INCHES:
                        tmpStr = getContext().getString(R.string.any_cap);
                        break;
                    default:
                        // Integer division and remainder give whole feet and the leftover inches.
                        tmpStr = String.format(getContext().getString(R.string.profile_format_height_imperial), value / 12, value % 12);
                        break;
                }
            } else {
                switch (value) {
                    case MIN_HEIGHT_CENTIMETERS:
                        tmpStr = getContext().getString(R.string.any_cap);
                        break;
                    default:
                        tmpStr = String.format(getContext().getString(R.string.profile_format_height_metric), value);
                        break;
                }
            }
            return tmpStr;
        }
    };

    /**
     * Uses reflection to read NumberPicker's private mInputText field as an EditText, remove all
     * of its input filters and clear its focus. Any failure is only printed, and the picker keeps
     * its default text handling.
     */
    private void useHackToSetNumberPickerDefaultToShow(NumberPicker numberPicker) {
        try {
            final Field mInputTextField = NumberPicker.class.getDeclaredField("mInputText");
            mInputTextField.setAccessible(true);
            final EditText mInputText = (EditText) mInputTextField.get(numberPicker);
            mInputText.setFilters(new InputFilter[]{});
            mInputText.clearFocus();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses reflection to find NumberPicker's declared field mSelectionDivider and set it to the
     * number_picker_border drawable on both pickers. If the field is not found, nothing changes.
     */
    private void useHackToSetNumberPickerDividers() {
        final Field[] fields = NumberPicker.class.getDeclaredFields();

        for (final Field field : fields) {
            if (field.getName().equals("mSelectionDivider")) {
                field.setAccessible(true);
                try {
                    field.set(numberPickerMin, ContextCompat.getDrawable(getContext().getApplicationContext(), R.drawable.number_picker_border));
                    field.set(numberPickerMax, ContextCompat.getDrawable(getContext().getApplicationContext(), R.drawable.number_picker_border));
                } catch (IllegalArgumentException | IllegalAccessException | Resources.NotFoundException e) {
                    e.printStackTrace();
                }
                // Stops at the first match, since only that one field is needed.
                break;
            }
        }
    }

    /**
     * Gives both pickers the same bounds so the min and max can hold any value in the range. Both
     * start at the lower bound, which is the "Any" value.
     */
    private void setNumberPickerValueRange(int minRange, int maxRange) {
        numberPickerMin.setMinValue(minRange);
        numberPickerMin.setMaxValue(maxRange);
        numberPickerMax.setMinValue(minRange);
        numberPickerMax.setMaxValue(maxRange);
        // Resetting the values here keeps them inside the new bounds before callers apply the
        // stored values.
        numberPickerMin.setValue(minRange);
        numberPickerMax.setValue(minRange);
    }

    /**
     * Replaces every entry equal to the dash string with the Any string. The array passed in is
     * changed in place and also returned.
     */
    private String[] replaceDashWithAny(String[] strings) {
        for (int i = 0; i < strings.length; i++) {
            if (strings[i].equals(getContext().getString(R.string.dash))) {
                strings[i] = getContext().getString(R.string.any_cap);
            }
        }
        return strings;
    }

    /**
     * Same in-place replacement as replaceDashWithAny, but it uses the last24_cap string.
     */
    private String[] replaceDashWithLast24Hours(String[] strings) {
        for (int i = 0; i < strings.length; i++) {
            if (strings[i].equals(getContext().getString(R.string.dash))) {
                strings[i] = getContext().getString(R.string.last24_cap);
            }
        }
        return strings;
    }

    /**
     * Each block follows the same four steps: load the enum list for one type, turn it into
     * display strings with the dash entries renamed to Any, find the position of the saved key,
     * and fill the row with this fragment as the selection listener.
     */
    private void configureSpinners() {
        // availability
        List<JalderenEnum> availabilityEnums = JalderenEnumWrapper.loadEnumsForType(getContext().getApplicationContext(), JalderenEnumWrapper.JalderenEnumerations.AVAILABILITY);
        String[] availabilityValues = JalderenEnumWrapper.getEnumDisplayStrings(availabilityEnums);
        availabilityValues = replaceDashWithAny(availabilityValues);
        // An empty saved key is looked up as the Any label, so an unset filter selects whatever
        // entry matches that label.
        String selectedAvaliablityKey = (availabilityKey.isEmpty() ? getString(R.string.any_cap) : availabilityKey);
        int availabilityDef = JalderenEnumWrapper.getOrdinalForEnumKey(availabilityEnums, selectedAvaliablityKey);
        // The row id passed here is what onItemSelected later switches on to know which key to
        // update.
        FragmentUtils.setupSpinnerFromLayout(getContext().getApplicationContext(), onlineSpinner, R.string.online, availabilityValues, R.id.online_spinner, this, availabilityDef);

        // looking for
        List<JalderenEnum> lookingForEnums = JalderenEnumWrapper.loadEnumsForType(getContext().getApplicationContext(), JalderenEnumWrapper.JalderenEnumerations.LOOKING_FOR);
        String[] lookingForValues = JalderenEnumWrapper.getEnumDisplayStrings(lookingForEnums);
        lookingForValues = replaceDashWithAny(lookingForValues);
        String selectedLookingForKey = (lookingForKey.isEmpty() ? getString(R.string.any_cap) : lookingForKey);
        int lookingForDef = JalderenEnumWrapper.getOrdinalForEnumKey(lookingForEnums, selectedLookingForKey);
        FragmentUtils.setupSpinnerFromLayout(getContext().getApplicationContext(), lookingForSpinner, R.string.looking_for, lookingForValues, R.id.looking_for_spinner, this, lookingForDef);

        // orientation
        List<JalderenEnum> orientationEnums = JalderenEnumWrapper.loadEnumsForType(getContext().getApplicationContext(), JalderenEnumWrapper.JalderenEnumerations.ORIENTATION);
        String[] orientationValues = JalderenEnumWrapper.getEnumDisplayStrings(orientationEnums);
        orientationValues = replaceDashWithAny(orientationValues);
        String selectedIdentityKey = (identityKey.isEmpty() ? getString(R.string.any_cap) : identityKey);
        int orientationDef = JalderenEnumWrapper.getOrdinalForEnumKey(orientationEnums, selectedIdentityKey);
        FragmentUtils.setupSpinnerFromLayout(getContext().getApplicationContext(), identitySpinner, R.string.sexual_identity, orientationValues, R.id.identity_spinner, this, orientationDef);

        // status
        List<JalderenEnum> statusEnums = JalderenEnumWrapper.loadEnumsForType(getContext().getApplicationContext(), JalderenEnumWrapper.JalderenEnumerations.STATUS);
        String[] statusValues = JalderenEnumWrapper.getEnumDisplayStrings(statusEnums);
        statusValues = replaceDashWithAny(statusValues);
        String selectedStatusKey = (statusKey.isEmpty() ? getString(R.string.any_cap) : statusKey);
        int statusDef = JalderenEnumWrapper.getOrdinalForEnumKey(statusEnums, selectedStatusKey);
        FragmentUtils.setupSpinnerFromLayout(getContext().getApplicationContext(), statusSpinner, R.string.status, statusValues, R.id.status_spinner, this, statusDef);

        // hair color
        List<JalderenEnum> hairColorEnums = JalderenEnumWrapper.loadEnumsForType(getContext().getApplicationContext(), JalderenEnumWrapper.JalderenEnumerations.HAIR_COLOR);
        String[] hairColorValues = JalderenEnumWrapper.getEnumDisplayStrings(hairColorEnums);
        hairColorValues = replaceDashWithAny(hairColorValues);
        String selectedHairColorKey = (hairColorKey.isEmpty() ? getString(R.string.any_cap) : hairColorKey);
        int hairColorDef = JalderenEnumWrapper.getOrdinalForEnumKey(hairColorEnums, selectedHairColorKey);
        FragmentUtils.setupSpinnerFromLayout(getContext().getApplicationContext(), hairColorSpinner, R.string.hair_color, hairColorValues, R.id.hair_color_spinner, this, hairColorDef);

        // ethnicity
        List<JalderenEnum> ethnicityEnums = JalderenEnumWrapper.loadEnumsForType(getContext().getApplicationContext(), JalderenEnumWrapper.JalderenEnumerations.ETHNICITY);
        String[] ethnicityValues = JalderenEnumWrapper.getEnumDisplayStrings(ethnicityEnums);
        ethnicityValues = replaceDashWithAny(ethnicityValues);
        String selectedEthnicityKey = (ethnicityKey.isEmpty() ? getString(R.string.any_cap) : ethnicityKey);
        int ethnicityDef = JalderenEnumWrapper.getOrdinalForEnumKey(ethnicityEnums, selectedEthnicityKey);
        FragmentUtils.setupSpinnerFromLayout(getContext().getApplicationContext(), ethnicitySpinner, R.string.ethnicity, ethnicityValues, R.id.ethnicity_spinner, this, ethnicityDef);

        // gender
        List<JalderenEnum> genderEnums = JalderenEnumWrapper.loadEnumsForType(getContext().getApplicationContext(), JalderenEnumWrapper.JalderenEnumerations.GENDER);
        String[] genderValues = JalderenEnumWrapper.getEnumDisplayStrings(genderEnums);
        genderValues = replaceDashWithAny(genderValues);
        String selectedGenderKey = (genderKey.isEmpty() ? getString(R.string.any_cap) : genderKey);
        int genderDef = JalderenEnumWrapper.getOrdinalForEnumKey(genderEnums, selectedGenderKey);
        FragmentUtils.setupSpinnerFromLayout(getContext().getApplicationContext(), genderSpinner, R.string.gender, genderValues, R.id.gender_spinner, this, genderDef);

    }

    /**
     * The save runs before the callback, so the filter that was applied is the one restored next
     * time.
     */
    private void setUpApplyButton() {
        applyFilterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveFilterStates();
                mApplyCallback.onFiltersApplied(createFilterRequest());
            }
        });
    }

    /**
     * Builds the request from the fields. Only values that are set and differ from "Any" are
     * added, and distance and height are converted to miles and inches.
     */
    private RequestRetrieveNearbyUsers createFilterRequest() {
        RequestRetrieveNearbyUsers filterParams = new RequestRetrieveNearbyUsers(getContext().getApplicationContext());

        // mDistance holds the label text, e.g. "10 km". The unit is stripped before parsing, and
        // the Any label sends no radius. The label's own unit decides, since a label saved before
        // the user switched units keeps the unit it was saved in.
        if (mDistance != null) {
            if (!mDistance.equals(getString(R.string.any_cap))) {
                // Example: "10 km" is parsed as 10, multiplied by 0.621371 and sent as "6.21371".
                if(mDistance.endsWith(" km")) {
                    Float distanceInKilometers = Float.parseFloat(mDistance.trim().replace(" km", ""));
                    Double distanceInMiles = distanceInKilometers * KM_TO_MILE_CONV_FACTOR;
                    filterParams.setRadius(Double.toString(distanceInMiles));
                } else {
                    // A miles label loses its suffix and is sent as is, for example "25 mi"
                    // becomes "25".
                    filterParams.setRadius(mDistance.trim().replace(" mi", ""));
                }
            }
        }
        // A key is sent only if ModelUtils.validateField accepts it; otherwise that parameter is
        // left off.
        if (ModelUtils.validateField(getContext(), availabilityKey)) {
            filterParams.setAvailability(availabilityKey);
        }
        if (ModelUtils.validateField(getContext(), lookingForKey)) {
            filterParams.setLookingFor(lookingForKey);
        }
        if (ModelUtils.validateField(getContext(), identityKey)) {
            filterParams.setOrientation(identityKey);
        }
        if (ModelUtils.validateField(getContext(), statusKey)) {
            filterParams.setStatus(statusKey);
        }
        if (ModelUtils.validateField(getContext(), hairColorKey)) {
            filterParams.setHairColor(hairColorKey);
        }
        if (ModelUtils.validateField(getContext(), ethnicityKey)) {
            filterParams.setEthnicity(ethnicityKey);
        }
        if (ModelUtils.validateField(getContext(), genderKey)) {
            filterParams.setGender(genderKey);
        }

        // 0 means unset, and a value equal to either unit's range minimum is the "Any" position,
        // so none of these adds a bound.
        if (minHeight != 0 && minHeight != MIN_HEIGHT_CENTIMETERS && minHeight != MIN_HEIGHT_INCHES) {
            if(mUserIsMetric) {
                // Example: 175 cm divided by 2.54 is about 68.9, which rounds to 69 inches.
                Double minHeightInInches = minHeight / CM_TO_INCH_CONV_FACTOR;
                filterParams.setHeightMin((int) Math.round(minHeightInInches));
            } else {
                filterParams.setHeightMin(minHeight);
            }
        }
        if (maxHeight != 0 && maxHeight != MIN_HEIGHT_CENTIMETERS && maxHeight != MIN_HEIGHT_INCHES) {
            if(mUserIsMetric) {
                Double maxHeightInInches = maxHeight / CM_TO_INCH_CONV_FACTOR;
                filterParams.setHeightMax((int) Math.round(maxHeightInInches));
            } else {
                filterParams.setHeightMax(maxHeight);
            }
        }
        // MIN_AGE_YEARS is the "Any" position of the age picker, so it is not sent as a lower or
        // upper age.
        if (minAge != 0 && minAge != MIN_AGE_YEARS) {
            filterParams.setAgeMin(minAge);
        }
        if (maxAge != 0 && maxAge != MIN_AGE_YEARS) {
            filterParams.setAgeMax(maxAge);
        }
        return filterParams;
    }

    /**
     * Finds which row fired from the Integer tag on the spinner's parent view. It reloads that
     * row's enum list and uses position directly as an index into it, so the spinner items must be
     * in the same order as that list.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Selections with no view or no parent, or whose parent has no tag, are ignored.
        if (view != null && view.getParent() != null) {
            Object viewTag = ((View) view.getParent()).getTag();
            if (viewTag != null) {
                switch ((Integer) viewTag) {
                    case R.id.looking_for_spinner:
                        List<JalderenEnum> lookingForEnums = JalderenEnumWrapper.loadEnumsForType(getActivity(), JalderenEnumWrapper.JalderenEnumerations.LOOKING_FOR);
                        lookingForKey = lookingForEnums.get(position).getKey();
                        break;
                    case R.id.identity_spinner:
                        List<JalderenEnum> orientationEnums = JalderenEnumWrapper.loadEnumsForType(getActivity(), JalderenEnumWrapper.JalderenEnumerations.ORIENTATION);
                        identityKey = orientationEnums.get(position).getKey();
                        break;
                    case R.id.online_spinner:
                        List<JalderenEnum> availabilityEnums = JalderenEnumWrapper.loadEnumsForType(getActivity(), JalderenEnumWrapper.JalderenEnumerations.AVAILABILITY);
                        availabilityKey = availabilityEnums.get(position).getKey();
                        break;
                    case R.id.status_spinner:
                        List<JalderenEnum> statusEnums = JalderenEnumWrapper.loadEnumsForType(getActivity(), JalderenEnumWrapper.JalderenEnumerations.STATUS);
                        statusKey = statusEnums.get(position).getKey();
                        break;
                    case R.id.hair_color_spinner:
                        List<JalderenEnum> hairColorEnums = JalderenEnumWrapper.loadEnumsForType(getActivity(), JalderenEnumWrapper.JalderenEnumerations.HAIR_COLOR);
                        hairColorKey = hairColorEnums.get(position).getKey();
                        break;
                    case R.id.ethnicity_spinner:
                        List<JalderenEnum> ethnicityEnums = JalderenEnumWrapper.loadEnumsForType(getActivity(), JalderenEnumWrapper.JalderenEnumerations.ETHNICITY);
                        ethnicityKey = ethnicityEnums.get(position).getKey();
                        break;
                    case R.id.gender_spinner:
                        List<JalderenEnum> genderEnums = JalderenEnumWrapper.loadEnumsForType(getActivity(), JalderenEnumWrapper.JalderenEnumerations.GENDER);
                        genderKey = genderEnums.get(position).getKey();
                        break;
                }

            }

        }
    }

    /**
     * Clearing the selection leaves the stored key unchanged.
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }


}
