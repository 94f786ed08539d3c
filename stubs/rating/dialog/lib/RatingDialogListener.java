// Stand-in for the rating-dialog library's RatingDialogListener (rating.dialog.lib isn't served):
// told when a rating below the dialog's threshold is given, with that rating.
package rating.dialog.lib;

public interface RatingDialogListener {
    void onFeedback(int rating);
}
