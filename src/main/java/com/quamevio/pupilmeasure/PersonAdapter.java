/*
 * Shows a list of Person records in a RecyclerView, with one row per person and a final row
 * showing the average of their pd values. Rows are inflated from item_data. Tapping a row's date
 * opens a confirmation dialog; confirming calls that person's delete method, removes the person
 * from the list and notifies the adapter. The list is kept by reference, so removals here change
 * the caller's list too.
 */
package com.quamevio.pupilmeasure;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.quamevio.pupilmeasure.data.Person;
import com.msmobile.pupilmeasure.R;

import java.util.List;

public class PersonAdapter extends RecyclerView.Adapter {
    Context context;
    List<Person> persons;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever creates PersonViewHolder instances.
        bindPersonViewHolder((PersonViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createPersonViewHolder(parent, viewType);
    }

    class PersonViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        TextView dateView;
        TextView pdView;

        public PersonViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tvName);
            pdView = itemView.findViewById(R.id.tvPD);
            dateView = itemView.findViewById(R.id.tvDate);
            dateView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    new MaterialDialog.Builder(context)
                            .content("Are you sure to delete?")
                            .positiveText("Delete")
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    // With one person, the adapter shows that row plus the average
                                    // row. Deleting it empties the list, so getItemCount drops to
                                    // 0 and a full refresh clears both rows.
                                    if (persons.size() == 1) {
                                        persons.get(0).delete();
                                        persons.clear();
                                        PersonAdapter.this.notifyDataSetChanged();
                                    } else {
                                        // The person is removed from the list before the removal
                                        // is notified. The last row is then refreshed so the
                                        // average is recomputed without the removed value.
                                        persons.get(getAdapterPosition()).delete();
                                        persons.remove(getAdapterPosition());
                                        PersonAdapter.this.notifyItemRemoved(getAdapterPosition());
                                        PersonAdapter.this.notifyItemChanged(getItemCount() - 1);
                                    }
                                }
                            })
                            .negativeText("Cancel")
                            .show();
                }
            });

        }
    }

    public PersonAdapter(List<Person> persons, Context context) {
        this.persons = persons;
        this.context = context;
    }

    public PersonViewHolder createPersonViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_data, parent, false);
        return new PersonViewHolder(view);
    }

    public void bindPersonViewHolder(PersonViewHolder holder, int position) {
        // the last row shows the average of all measurements
        if (position == getItemCount() - 1) {
            // The average row divides the pd sum by the number of persons. For example, pd values
            // 62.0 and 64.5 show as "63.25 mm".
            float sum = 0;
            for (int i = 0; i < persons.size(); i++) {
                sum += persons.get(i).getPd();
            }
            holder.nameView.setText("");
            holder.dateView.setText("");
            // Hiding the date also stops taps on it, since the delete dialog is attached to
            // dateView and the average row has no person to delete.
            holder.dateView.setVisibility(View.INVISIBLE);
            holder.pdView.setText(String.format("%.2f", sum / persons.size()) + " mm");
            return;
        }
        Person person = persons.get(position);
        // Holders are recycled, so a holder last used for the average row needs its date shown
        // again here.
        holder.dateView.setVisibility(View.VISIBLE);
        holder.pdView.setText(person.getPd() + " mm");
        holder.nameView.setText(person.getName());
        holder.dateView.setText(person.getDate());
    }

    @Override
    public int getItemCount() {
        // Adds one item for the average row, but reports nothing for an empty list so no average
        // over zero persons is shown.
        if (persons.size() > 0)
            return persons.size() + 1;
        else
            return 0;
    }
}
