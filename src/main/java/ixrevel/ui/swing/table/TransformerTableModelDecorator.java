/*
 * Passes each value read from the wrapped model through a commons-collections Transformer chosen
 * by column index. Columns with no entry, or a null entry, use nopTransformer, which by default
 * returns its input unchanged. getColumnClass derives the reported class from the column's
 * transformer. Writes are not transformed: setValueAt from the base class stores the given value
 * in the wrapped model as it is.
 */
package ixrevel.ui.swing.table;

import ixrevel.functors.BooleanTransformer;
import ixrevel.functors.DateTransformer;
import ixrevel.functors.NumberTransformer;
import ixrevel.functors.StringTransformer;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import javax.swing.table.TableModel;

import org.apache.commons.collections4.Transformer;
import org.apache.commons.collections4.TransformerUtils;

public class TransformerTableModelDecorator<T extends TableModel> extends TableModelDecorator<T> {

	private static final long serialVersionUID = 1L;

	protected Transformer<?, ?> nopTransformer = TransformerUtils.nopTransformer();
	/**
	 * Positional by column index; entries may be null, which means the nop transformer is used.
	 */
	protected final List<Transformer<?, ?>> transformers = new ArrayList<>();

	public TransformerTableModelDecorator() {
	}

	public TransformerTableModelDecorator(T tableModel) {
		super(tableModel);
	}

	public final void setNopTransformer(Transformer<?, ?> nopTransformer) {
		this.nopTransformer = Objects.requireNonNull(nopTransformer);
	}

	public final Transformer getNopTransformer() {
		return this.nopTransformer;
	}

	public final void setTransformers(Transformer<?, ?>[] transformersToSet) {
		this.transformers.clear();
		for (int i = 0; i < transformersToSet.length; i++) {
			this.transformers.add(i, transformersToSet[i]);
		}
		fireTableStructureChanged();
	}

	/**
	 * Example: with 2 entries, setTransformer(5, t) adds nulls for indices 2, 3 and 4, since i
	 * runs 5, 4, 3 while i > 2, and then puts t at index 5.
	 */
	public final void setTransformer(int columnIndex, Transformer<?, ?> transformer) {
		boolean replacement = columnIndex < this.transformers.size();
		if (replacement) {
			this.transformers.set(columnIndex, transformer);
		} else {
			int oldSize = this.transformers.size();
			for (int i = columnIndex; i > oldSize; i--) {
				this.transformers.add(null);
			}
			this.transformers.add(transformer);
		}
		fireTableStructureChanged();
	}

	public final Transformer getTransformer(int columnIndex) {
		Transformer<?, ?> transformer = null;

		if (columnIndex < this.transformers.size()) {
			transformer = this.transformers.get(columnIndex);
		}

		if (transformer == null) {
			transformer = this.nopTransformer;
		}

		return transformer;
	}

	@Override
	public final Object getValueAt(int rowIndex, int columnIndex) {
		Object value = super.getValueAt(rowIndex, columnIndex);
		return getTransformer(columnIndex).transform(value);
	}

	@Override
	public Class<?> getColumnClass(int columnIndex) {
		Transformer<?, ?> transformer = getTransformer(columnIndex);
		
		// Columns whose transformer equals the nop keep the wrapped model's class. The instanceof
		// tests run in order, so a transformer of several listed types gets the first matching
		// class, and an unlisted transformer reports Object.
		if (nopTransformer.equals(transformer)) {
			return super.getColumnClass(columnIndex);
		} else if (transformer instanceof NumberTransformer) {
			return Number.class;
		} else if (transformer instanceof DateTransformer) {
			return Date.class;
		} else if (transformer instanceof BooleanTransformer) {
			return Boolean.class;
		} else if (transformer instanceof StringTransformer) {
			return String.class;
		} else {
			return Object.class;
		}
	}
}
