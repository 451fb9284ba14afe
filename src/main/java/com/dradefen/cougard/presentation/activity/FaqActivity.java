/*
 * Shows the FAQ questions as a list loaded from string-array resources. Tapping a row opens
 * FaqAnswerActivity with that question and the answer at the same index. The one question whose
 * text matches a specific string resource also passes a flag that makes the answer screen offer
 * account deletion.
 */
package com.dradefen.cougard.presentation.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dradefen.cougard.R;
import com.dradefen.cougard.presentation.activity.base.ToolbarActivity;

public class FaqActivity extends ToolbarActivity {

    private String[] questions;

    private String[] answers;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_faq);
        initTitleView();
        initFaqList();
        initFaqListView();
    }

    private void initTitleView() {
        toolbarId = R.id.main_toolbar;
        toolbarTitleId = R.id.toolbar_title;
        initToolbar(R.string.faq);
    }

    private void initFaqList() {
        // The two arrays are paired by index, so both must have the same length and order. A
        // shorter questions array would make getView and the click handler index past its end.
        questions = getResources().getStringArray(R.array.faq_questions);
        answers = getResources().getStringArray(R.array.faq_answers);
    }

    private void initFaqListView() {
        ListView faq_list = (ListView) this.findViewById(R.id.faq_list);
        faq_list.setAdapter(new FaqAdapter());
        // i is the row position, which is used as the index into both arrays.
        faq_list.setOnItemClickListener((adapterView, view, i, l) -> {
            Intent intent = new Intent(FaqActivity.this, FaqAnswerActivity.class);
            intent.putExtra("question", questions[i]);
            intent.putExtra("answer", answers[i]);
            // check if need show remove account button
            if (getString(R.string.faq_question_11).equals(questions[i])) {
                // FaqAnswerActivity shows the delete controls only for the value 1. Every other
                // row leaves the extra out, so the receiver reads its default of 0.
                intent.putExtra("delAccount", 1);
            }
            startNextActivity(intent, 1);
        });
    }

    private class FaqAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // The row count comes from answers, while rows display questions, which relies on the
            // arrays being paired.
            return answers.length;
        }

        @Override
        public Object getItem(int i) {
            return questions[i];
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            // The recycled view passed in is ignored, and every call inflates a fresh row.
            view = LayoutInflater.from(FaqActivity.this).inflate(R.layout.layout_faq_item, null);
            TextView faq_question_label = (TextView) view.findViewById(R.id.faq_question_label);
            faq_question_label.setText(questions[position]);
            return view;
        }
    }
}
