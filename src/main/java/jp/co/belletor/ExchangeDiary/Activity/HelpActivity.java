/*
 * Walks the user through a numbered help tour laid over the room screen. A step counter from 0 to
 * 12 drives update, which sets the message board text, shows or hides the arrows and the sample
 * diary, and moves a bouncing pointer to the part of the room being explained. nextClicked and
 * prevClicked move the step and the highlighted dot in dot_bar together, so the dot index and the
 * step match. When the screen is opened with the first_launch extra set, leaving goes through a
 * confirmation dialog that sends the user to the home screen; otherwise the screen simply closes
 * with a fade.
 */
package jp.co.belletor.ExchangeDiary.Activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import jp.co.belletor.ExchangeDiary.R;
import jp.co.belletor.ExchangeDiary.View.DiaryLayout;
import jp.co.belletor.database.entity.DiaryEntity;

public class HelpActivity extends AbstractRoomActivity {
	/**
	 * Current tour step, used both as the case in update and as the child index of the highlighted
	 * dot in dot_bar.
	 */
	int step = 0;
	private static final int DIALOG_QUIT = 1;
	/**
	 * Read from the FIRST_LAUNCH extra; false when the extra is absent.
	 */
	boolean first_launch;
	public static final String FIRST_LAUNCH = "first_launch";
	Animation bounceAnimation;
	Animation blinkAnimation;
	View point;
	View next_arrow;
	View prev_arrow;
	/**
	 * Id of the view the pointer is on, or -1 when no pointer is shown. Starting at -1 makes the
	 * first real target always count as a change.
	 */
	int current_target = -1;
	LinearLayout dot_bar;
	DiaryLayout dummyDiaryLayout;

	public HelpActivity() {
		super(R.layout.help_screen);
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent i = getIntent();
		first_launch = i.getBooleanExtra(FIRST_LAUNCH, false);
	}

	@Override
	public void onStart(){
		super.onStart();
			loadInterior();

			// The animations and arrow views are loaded before update runs, because update hands
			// bounceAnimation to changePointer and changes the arrows.
			bounceAnimation = AnimationUtils.loadAnimation(this, R.anim.bounce);
			blinkAnimation = AnimationUtils.loadAnimation(this, R.anim.blink);
			next_arrow = findViewById(R.id.next_arrow);
			prev_arrow = findViewById(R.id.prev_arrow);
			dot_bar = (LinearLayout)findViewById(R.id.dot_bar);
			// Rebuilds the desk with only the sample diary and sets dummyDiaryLayout, which the
			// next line and update rely on.
			putExampleDiaryView();

			// 見本の日記は最初は非表示にしておく
			// From step 5 on it is shown, also when the screen is returned to.
			dummyDiaryLayout.setVisibility(step < 5 ? View.INVISIBLE : View.VISIBLE);
			// 「次へ」矢印を点滅させる
			next_arrow.startAnimation(blinkAnimation);

			// A return to the screen shows the step it was left at.
			update();
	}

    public void exitButtonClicked(View v) {
        // On first launch, leaving needs confirmation and goes to the home screen; otherwise the
        // screen closes with a fade-in transition.
        if (first_launch) {
            showDialog(DIALOG_QUIT);
        } else {
            finish();
            overridePendingTransition(R.anim.activity_transition_fade_in, R.anim.activity_transition_wait_out);
        }
    }
	/**
	 * The dot for the old step is dimmed and the one for the new step lit before update shows the
	 * new step's content.
	 */
	public void nextClicked(View v){
		dot_bar.getChildAt(step).setBackgroundResource(R.color.translucent_white);
		step++;
		dot_bar.getChildAt(step).setBackgroundResource(R.color.white);
		update();
	}
	public void prevClicked(View v){
		dot_bar.getChildAt(step).setBackgroundResource(R.color.translucent_white);
		step--;
		dot_bar.getChildAt(step).setBackgroundResource(R.color.white);
		update();
	}
	/**
	 * Cases that do not call changePointer, such as 2 and 3, leave the pointer where the previous
	 * step put it; stepping from 1 to 2 keeps it on the group button.
	 */
	public void update(){
		switch(step){
		case 0:
			messageBoardTextView.setText(getString(R.string.help_step_0));
			prev_arrow.setVisibility(View.INVISIBLE);
			changePointer(-1);
			break;
		case 1:
			messageBoardTextView.setText(getString(R.string.help_step_1));
			prev_arrow.setVisibility(View.VISIBLE);
			changePointer(R.id.point_group);
			break;
		case 2:
			messageBoardTextView.setText(getString(R.string.help_step_2));
			break;
		case 3:
			messageBoardTextView.setText(getString(R.string.help_step_3));
			break;
		case 4:
			messageBoardTextView.setText(getString(R.string.help_step_4));
			// Hides the sample diary again when the user steps back from 5 to 4.
			dummyDiaryLayout.setVisibility(View.INVISIBLE);
			changePointer(R.id.point_group);
			break;
		case 5:
			messageBoardTextView.setText(getString(R.string.help_step_5));
			dummyDiaryLayout.setVisibility(View.VISIBLE);
			changePointer(R.id.point_diary);
			break;
		case 6:
			messageBoardTextView.setText(getString(R.string.help_step_6));
			changePointer(R.id.point_diary);
			break;
		case 7:
			messageBoardTextView.setText(getString(R.string.help_step_7));
			changePointer(R.id.point_messageboard);
			break;
		case 8:
			messageBoardTextView.setText(getString(R.string.help_step_8));
			changePointer(R.id.point_bookshelf);
			break;
		case 9:
			messageBoardTextView.setText(getString(R.string.help_step_9));
			changePointer(R.id.point_redecorate);
			break;
		case 10:
			messageBoardTextView.setText(getString(R.string.help_step_10));
			changePointer(R.id.point_redecorate);
			break;
		case 11:
			messageBoardTextView.setText(getString(R.string.help_step_11));
			// Shows the next arrow again after step 12 hid it, when the user steps back from 12 to
			// 11.
			next_arrow.setVisibility(View.VISIBLE);
			changePointer(R.id.point_settings);
			break;
		case 12:
			messageBoardTextView.setText(getString(R.string.help_step_12));
			// Last step: the next arrow stops blinking and is hidden, and the pointer is removed.
			next_arrow.clearAnimation();
			next_arrow.setVisibility(View.INVISIBLE);
			changePointer(-1);
			break;
		}

	}

	/**
	 * A target equal to current_target leaves the running bounce alone. Otherwise the old pointer
	 * is hidden and its animation stopped, and a target of -1 shows nothing new. Example: going
	 * from point_group to point_diary hides the first and starts the bounce on the second.
	 */
	public void changePointer(int target){
		if(target != current_target){
			if(point != null){
				point.setVisibility(View.INVISIBLE);
				point.clearAnimation();
			}
			if(target != -1){
				point = findViewById(target);
				point.setVisibility(View.VISIBLE);
				point.startAnimation(bounceAnimation);
			}
		}
		current_target = target;
	}

	private void putExampleDiaryView() {

        //レイアウト初期化
        diaryLinearLayout.removeAllViews();

        //動的にDiaryViewを追加
        DiaryEntity diary = new DiaryEntity(null, null);
        // The sample diary is a DiaryEntity built with null arguments and marked as a dummy under
        // the localized name, so it stands for no stored diary; no click listener is set on its
        // view.
        diary.setDummyDiary(getString(R.string.help_diary_name));

		dummyDiaryLayout = (DiaryLayout) ((LayoutInflater) getSystemService(
				Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.diary_layout, null);
		dummyDiaryLayout.setType(DiaryLayout.Type.HOME);
		dummyDiaryLayout.setDiaryObject(diary);
		diaryLinearLayout.addView(dummyDiaryLayout);
	}


    public void onClickMenuButton(View v) {
    }

    @Override
    protected Dialog onCreateDialog(int id, Bundle args) {
        super.onCreateDialog(id);

        // The dialog is built the same way for any id; DIALOG_QUIT is the id this class passes to
        // showDialog.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle(getString(R.string.help_exit_dialog_title));
        alertDialogBuilder.setMessage(getString(R.string.help_exit_dialog_message));
        alertDialogBuilder.setPositiveButton(getString(R.string.help_exit), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The owner activity is read from the dialog so the home screen is started from it
                // and its transition is set on it.
                HelpActivity helpActivity = (HelpActivity) ((Dialog)dialog).getOwnerActivity();
                startActivityForResult(
                    new Intent(helpActivity, HomeActivity.class)
                        .addFlags(
                                Intent.FLAG_ACTIVITY_CLEAR_TOP |
                                Intent.FLAG_ACTIVITY_SINGLE_TOP),
                    0);
                helpActivity.overridePendingTransition(R.anim.activity_transition_fade_in, R.anim.activity_transition_wait_out);
                finish();
            }
        });
        // A null listener on the cancel button only dismisses the dialog and keeps the tour open.
        alertDialogBuilder.setNegativeButton(getString(R.string.cancel), null);
        return alertDialogBuilder.create();
    }
}
