package ixrevel.ui.importwizard;

import ixrevel.io.InputDataFormat;
import ixrevel.ui.swing.table.AppendixTableModelDecorator;
import ixrevel.ui.swing.table.TableModelDecorator;
import ixrevel.ui.swing.table.TransformerTableModelDecorator;

import java.io.IOException;
import java.util.Properties;

/**
 * Bundles the decorator chain plus endpoint for {@link TableModelDecorator}s.
 *
 * Decorator chain is this:
 * InputDataFormatPreviewTableModel
 * -> AppendixTableModelDecorator
 * -> TransformerTableModelDecorator (types)
 * -> TransformerTableModelDecorator (values) -> will be setTableModel
 *
 * @param <K> Key parameter for processor types.
 * @param <V> Value parameter for processor types.
 */
final class ImportWizardPreviewTableModelChain<K, V> extends TableModelDecorator<TransformerTableModelDecorator<?>> {

	/**
	 * The preview chain keeps the same properties and loader across updates; each updateData
	 * rebuilds every decorator above the base model.
	 */
	private static final long serialVersionUID = 1L;

	/** The set properties. */
	private final Properties properties;

	/** The {@link DictionaryLoader}. */
	private final DictionaryLoader<K, V> dictionaryLoader;

	/** The base table model. */
	private final InputDataFormatPreviewTableModel baseTableModel;


	/**
	 * Only the base model is created here, and setTableModel is not called until updateData runs.
	 */
	private ImportWizardPreviewTableModelChain( Properties properties, DictionaryLoader<K, V> dictionaryLoader ) {
		this.properties = properties;
		this.dictionaryLoader = dictionaryLoader;
		// create the base table model
		baseTableModel = ImportWizardTableModelDecorators.makeInputDataFormatPreviewTableModel( properties );
	}

	/**
	 * Creates an {@link ImportWizardPreviewTableModelChain} from
	 * the given parameters.
	 * @param properties The {@link Profile#getProperties() properties}. May not be {@code null}.
	 * @param dictionaryLoader The {@link DictionaryLoader}.
	 * @return The new {@link ImportWizardPreviewTableModelChain}.
	 */
	static <K, V> ImportWizardPreviewTableModelChain<K, V> from( Properties properties, DictionaryLoader<K, V> dictionaryLoader ) {
		return new ImportWizardPreviewTableModelChain<>( properties, dictionaryLoader );
	}


	/**
	 * Updates the data of the underlying {@link InputDataFormatPreviewTableModel}.
	 * Builds the pipe.
	 * @param format The input data format.
	 * @throws IOException In case of any I/O problems.
	 */
	public void updateData( InputDataFormat format ) throws IOException {
		// update basic table model
		baseTableModel.updateData( format );
		// expand basic table model 
		AppendixTableModelDecorator<?> expandTableModel = ImportWizardTableModelDecorators.makeExpandTableModelDecorator( baseTableModel, properties );


		// transform types of table model
		TransformerTableModelDecorator<?> typeTransformerTableModel = ImportWizardTableModelDecorators
				.makeTypeTransformerTableModelDecorator( expandTableModel, properties );

		// transform values of table model
		TransformerTableModelDecorator<?> valueTransformerTableModel = ImportWizardTableModelDecorators
				.makeValueTransformerTableModelDecorator( typeTransformerTableModel, properties, dictionaryLoader );

		// set it to the parent
		this.setTableModel( valueTransformerTableModel );
	}
}
