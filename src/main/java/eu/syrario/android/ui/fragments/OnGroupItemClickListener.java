/*
 * Callback interface that hands a ReportsFragment.RadioGroupManager.ReportsPeriod value to its
 * implementer.
 */
package eu.syrario.android.ui.fragments;

public interface OnGroupItemClickListener {
    void onGroupItemClick(ReportsFragment.RadioGroupManager.ReportsPeriod period);
}
