package ixrevel.io;

import java.util.Objects;
import java.util.Optional;

import javax.swing.table.TableModel;

import org.apache.commons.collections4.Transformer;

/**
 * The columns of a table model as attributes: name and label are the column name, the class is
 * the column class; no attribute is mandatory, none has a default or a transformer.
 */
public final class SimpleTableModelDataObjectMetaData implements DataObjectMetaData {
	private static final long serialVersionUID = 1L;

	private final transient TableModel tableModel;

	public SimpleTableModelDataObjectMetaData(TableModel tableModel) {
		this.tableModel = Objects.requireNonNull(tableModel);
	}

	@Override
	public Object getType() {
		return null;
	}

	@Override
	public int getAttributeCount() {
		// Read from the model on each call, so columns it gains later show.
		return tableModel.getColumnCount();
	}

	@Override
	public String getAttributeName(int attributeIndex) {
		return tableModel.getColumnName(attributeIndex);
	}

	@Override
	public String getAttributeLabel(int attributeIndex) {
		// A table model has no separate label, so the column name serves.
		return getAttributeName(attributeIndex);
	}

	@Override
	public Class<?> getAttributeClass(int attributeIndex) {
		return tableModel.getColumnClass(attributeIndex);
	}

	@Override
	public boolean isMandatory(int attributeIndex) {
		return false;
	}

	@Override
	public Optional<Object> getDefaultValue(int attributeIndex) {
		return Optional.empty();
	}

	@Override
	public Transformer<Object, Object> getTransformer(int attributeIndex) {
		// Null: TransformDataObjectDecorator passes the values of such an index unchanged.
		return null;
	}
}
