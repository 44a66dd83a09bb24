package draderel.model;

/** Listens to changes of the data of a ResourceModel. */
public interface ResourceModelListener {
	/**
	 * Called after each change of the model's data.
	 */
	public void modelDataChanged();
}
