package ixrevel.ui.importwizard;

import ixrevel.io.DataObject;
import ixrevel.io.DataObjectMetaData;
import ixrevel.io.ExpandDataObjectDecorator;
import ixrevel.io.SimpleDataObject;
import ixrevel.io.TransformDataObjectDecorator;
import ixrevel.io.TransposeDataObjectDecorator;
import ixrevel.io.TransposeMetaDataDataObjectDecorator;

import java.util.Properties;

/**
 * Bundles the decorator chain plus endpoint for {@link DataObject}s.
 * 
 * Decorator chain is this:
 * 
 * [IN]
 * -> {@link ExpandDataObjectDecorator}
 * -> {@link TransformDataObjectDecorator} (for type transformers)
 * -> {@link TransformDataObjectDecorator} (for value transformers)
 * -> {@link TransposeDataObjectDecorator} (for redirection)
 * -> {@link TransposeMetaDataDataObjectDecorator}
 * [OUT]
 *
 * The last decorator uses the target meta data to determine
 * the attributes and their respective position.
 *
 */
final class ImportWizardDataObjectPipe {

	/** The {@link ExpandDataObjectDecorator}. */
	private final ExpandDataObjectDecorator expanded;

	/** The {@link TransposeDataObjectDecorator}. */
	private final TransposeDataObjectDecorator redirected;

	/** The {@link TransposeMetaDataDataObjectDecorator}. */
	private final TransposeMetaDataDataObjectDecorator transposed;


	/**
	 * The chain is built once around an empty SimpleDataObject. Real rows are swapped in via
	 * input(), which resets only the outermost decorator.
	 */
	private ImportWizardDataObjectPipe( Properties props,
			DictionaryLoader<?, ?> dictionaryLoader,
			DataObjectMetaData targetMetaData ) {

		// create data object chain
		DataObject dummy = new SimpleDataObject();

		// inputDataObject = dummy
		expanded = ImportWizardDataObjectDecorators.makeExpandDataObjectDecorator( dummy, props );
		// The order matters: type transformers run before value transformers, and both see the
		// expanded attributes.
		var typed = ImportWizardDataObjectDecorators.makeTransformDataObjectDecorator( expanded, props );
		var transformed = ImportWizardDataObjectDecorators.makeTransformDataObjectDecorator( typed, props, dictionaryLoader );
		// The redirection mapping starts out empty and must be set via setRedirectionMapping
		// before the output is meaningful.
		redirected = new TransposeDataObjectDecorator( transformed, new int[0] );
		transposed = new TransposeMetaDataDataObjectDecorator( redirected, targetMetaData );
		// outputDataObject = transposed
	}

	/**
	 * Creates a new {@link ImportWizardDataObjectPipe}.
	 * @param props The {@link Profile#getProperties() properties}. May not be {@code null}.
	 * @param dictionaryLoader The {@link DictionaryLoader}.
	 * @param targetMetaData The target {@link DataObjectMetaData}.
	 * @return The new {@link ImportWizardDataObjectPipe}.
	 */
	static ImportWizardDataObjectPipe newImportWizardDataObjectPipe( Properties props,
			DictionaryLoader<?, ?> dictionaryLoader,
			DataObjectMetaData targetMetaData ) {
		return new ImportWizardDataObjectPipe( props, dictionaryLoader, targetMetaData );
	}

	/**
	 * Resets the pipe's {@link DataObject input}.
	 * @param dob A {@link DataObject}.
	 */
	final void input( DataObject dob ) {
		// Only the expand stage receives the new row; the decorators after it read through it, so
		// they need no reset.
		expanded.reset( dob );
	}


	/**
	 * Returns the pipe's output {@link DataObject}.
	 * @return The output {@link DataObject}.
	 */
	final DataObject output() {
		return transposed;
	}


	/**
	 * Returns the expand's offset.
	 * @return The offset.
	 */
	final int getExpandOffset() {
		return expanded.getOffset();
	}

	/**
	 * Sets the expand's offset.
	 * @param offset The new offset.
	 */
	final void setExpandOffset( int offset ) {
		expanded.setOffset( offset );
	}

	/**
	 * Sets the attribute mapping used for redirection.
	 * @param attributeMapping The attribute mapping.
	 */
	final void setRedirectionMapping( int[] attributeMapping ) {
		redirected.setMappings( attributeMapping );
	}
}
