package ixrevel.ui.importwizard;

import ixrevel.io.DataObject;
import ixrevel.io.ExpandDataObjectDecorator;
import ixrevel.io.TransformDataObjectDecorator;

import java.util.ArrayList;
import java.util.Properties;

import org.apache.commons.collections4.Transformer;

/**
 * Factories for the decorator chain for {@link DataObject}s used during import.
 *
 */
final class ImportWizardDataObjectDecorators {

	private ImportWizardDataObjectDecorators() {
		// hidden
	}

	/**
	 * Creates an {@link ExpandDataObjectDecorator} which appends the expand attributes.
	 * @param dataObject The {@link DataObject} to decorate.
	 * @param properties The {@link Profile#getProperties() properties}. May not be {@code null}.
	 * @return The new {@link ExpandDataObjectDecorator}.
	 */
	static ExpandDataObjectDecorator makeExpandDataObjectDecorator( DataObject dataObject, Properties properties ) {
		var decoratedDataObject = new ExpandDataObjectDecorator( dataObject );

		String name;

		// Expand keys are numbered from 1 (expand1.name, expand2.name, ...). The loop stops at the
		// first missing name, so a gap ends the sequence: with expand1 and expand3 defined, only
		// expand1 is added.
		for ( int i = 0; ( name = properties.getProperty( "expand" + ( i + 1 ) + ".name" ) ) != null; i++ ) {
			// A missing value is stored as null; only the name has to be present.
			var value = properties.getProperty( "expand" + ( i + 1 ) + ".value" );
			var attribute = decoratedDataObject.addAttribute( name );
			decoratedDataObject.setObject( attribute, value );
		}

		return decoratedDataObject;
	}


	/**
	 * Creates a {@link TransformDataObjectDecorator} with the column type transformers.
	 * @param dataObject The {@link DataObject} to decorate.
	 * @param properties The {@link Profile#getProperties() properties}. May not be {@code null}.
	 * @return The new {@link TransformDataObjectDecorator}.
	 */
	static TransformDataObjectDecorator makeTransformDataObjectDecorator( DataObject dataObject, Properties properties ) {
		var transformers = new ArrayList<Transformer<Object, ?>>();
		Transformer<Object, ?> columnTransformer;

		// Column transformers are collected from index 0 until the factory returns null. The array
		// position is the column index, so a null in the middle ends the chain.
		for ( int i = 0; ( columnTransformer = ImportWizardTransformers.makeColumnTypeTransformer( properties, i ) ) != null; i++ ) {
			transformers.add( columnTransformer );
		}

		return new TransformDataObjectDecorator( dataObject, transformers.stream().toArray( Transformer[]::new ) );
	}


	/**
	 * Creates a {@link TransformDataObjectDecorator} with the column value transformers.
	 * @param dataObject The {@link DataObject} to decorate.
	 * @param properties The {@link Profile#getProperties() properties}. May not be {@code null}.
	 * @param dictionaryLoader The {@link DictionaryLoader}.
	 * @return The new {@link TransformDataObjectDecorator}.
	 */
	static TransformDataObjectDecorator makeTransformDataObjectDecorator( DataObject dataObject, Properties properties, DictionaryLoader<?, ?> dictionaryLoader ) {
		var transformers = new ArrayList<Transformer<Object, ?>>();
		Transformer<Object, ?> columnTransformer;

		// Same stopping rule as for type transformers, but with the value transformer factory.
		for ( int i = 0; ( columnTransformer = ImportWizardTransformers.makeColumnValueTransformer( properties, i, dictionaryLoader ) ) != null; i++ ) {
			transformers.add( columnTransformer );
		}

		return new TransformDataObjectDecorator( dataObject, transformers.stream().toArray( Transformer[]::new ) );
	}


}
