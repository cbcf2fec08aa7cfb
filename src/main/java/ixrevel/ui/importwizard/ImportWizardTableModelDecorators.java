package ixrevel.ui.importwizard;

import ixrevel.ui.swing.table.AppendixTableModelDecorator;
import ixrevel.ui.swing.table.TransformerTableModelDecorator;

import java.util.Properties;

import javax.swing.table.TableModel;

import org.apache.commons.collections4.Transformer;

/**
 * Factories for the decorator chain for table models used during import.
 *
 * The order for creation of table models is as follows.
 *
 * {@link InputDataFormatPreviewTableModel}
 * -> {@link AppendixTableModelDecorator}
 * -> {@link TransformerTableModelDecorator} (types)
 * -> {@link TransformerTableModelDecorator} (values)
 */
final class ImportWizardTableModelDecorators {

	private ImportWizardTableModelDecorators() {
		// hidden
	}

	/**
	 * Creates a new {@link InputDataFormatPreviewTableModel}.
	 * @param properties The {@link Profile#getProperties() properties}. May not be {@code null}.
	 * @return The new {@link InputDataFormatPreviewTableModel}.
	 */
	static InputDataFormatPreviewTableModel makeInputDataFormatPreviewTableModel( Properties properties ) {
		// The preview is capped at 1000 rows.
		var previewTableModel = new InputDataFormatPreviewTableModel( 1000 );
		previewTableModel.setHeaderRow( hasHeaderRow( properties ) );

		return previewTableModel;
	}

	/**
	 * Returns a flag indicating whether the input data has a header row.
	 * @param properties The {@link Profile#getProperties() properties}. May not be {@code null}.
	 * @return {@code true} if the input data has a header row.
	 */
	static boolean hasHeaderRow( Properties properties ) {
		// If "header" is unset, the Profile default applies. Any text other than "true" (case
		// ignored) counts as false.
		var headerRow = properties.getProperty( "header", Profile.Parameter.HEADER_ROW_DEFAULT.toString() );

		return Boolean.parseBoolean( headerRow );
	}


	/**
	 * Creates an {@link AppendixTableModelDecorator} for the given table model.
	 * @param tableModelToDecorate The {@link TableModel} to decorate.
	 * @param properties The {@link Profile#getProperties() properties}. May not be {@code null}.
	 * @return The new {@link AppendixTableModelDecorator}.
	 */
	static <T extends TableModel> AppendixTableModelDecorator<T> makeExpandTableModelDecorator( T tableModelToDecorate, Properties properties ) {
		return expandTableModel( new AppendixTableModelDecorator<>( tableModelToDecorate ), properties );
	}

	/**
	 * Restores the expand into a given {@link AppendixTableModelDecorator}
	 * according to the set properties.
	 * @param expansionTableModel The table model.
	 * @param properties The properties. May not be {@code null}.
	 * @return The given {@link AppendixTableModelDecorator}.
	 */
	static <T extends TableModel> AppendixTableModelDecorator<T> expandTableModel(
			AppendixTableModelDecorator<T> expansionTableModel, Properties properties ) {

		String name;

		// Same 1-based, stop-at-first-gap rule as for the data object expand. Values are written
		// to row 0 only.
		for ( int columnCount = 0; ( name = properties.getProperty( "expand" + ( columnCount + 1 ) + ".name" ) ) != null; columnCount++ ) {
			var value = properties.getProperty( "expand" + ( columnCount + 1 ) + ".value" );
			var columnIndex = expansionTableModel.addColumn( name );
			expansionTableModel.setValueAt( value, 0, columnIndex );
		}

		return expansionTableModel;
	}


	/**
	 * Creates a {@link TransformerTableModelDecorator} for the column types.
	 * @param tableModelToDecorate The {@link TableModel} to decorate.
	 * @param properties The {@link Profile#getProperties() properties}. May not be {@code null}.
	 * @return The new {@link TransformerTableModelDecorator}.
	 */
	static <T extends TableModel> TransformerTableModelDecorator<T> makeTypeTransformerTableModelDecorator( T tableModelToDecorate, Properties properties ) {
		return typeTransformTableModel( new TransformerTableModelDecorator<>( tableModelToDecorate ), properties );
	}

	/**
	 * Restores the type transformations into a given {@link TransformerTableModelDecorator}
	 * according to the set properties.
	 * @param transformationTableModel The table model.
	 * @param properties The properties. May not be {@code null}.
	 * @return The given {@link TransformerTableModelDecorator}.
	 */
	static <T extends TableModel> TransformerTableModelDecorator<T> typeTransformTableModel(
			TransformerTableModelDecorator<T> transformationTableModel,
			Properties properties ) {

		// for every attribute set a type transform
		var columnCount = transformationTableModel.getColumnCount();

		// The column count is taken after expansion, so appended columns also get a type
		// transformer. A column with no configured transformer is set to whatever
		// makeColumnTypeTransformer returns, possibly null.
		for ( int columnIndex = 0; columnIndex < columnCount; columnIndex++ ) {
			restoreTypeTransformation( transformationTableModel, properties, columnIndex );
		}

		return transformationTableModel;
	}

	/**
	 * Restores the type transformation for a given column.
	 * @param transformationTableModel The {@link TransformerTableModelDecorator}.
	 * @param properties The properties. May not be {@code null}.
	 * @param columnIndex The column to inspect.
	 */
	private static <T extends TableModel> void restoreTypeTransformation(
			TransformerTableModelDecorator<T> transformationTableModel,
			Properties properties, int columnIndex ) {

		// get the correct transformer
		Transformer<?, ?> columnTypeTransformer = ImportWizardTransformers.makeColumnTypeTransformer( properties, columnIndex );
		// set transformer on column index
		transformationTableModel.setTransformer( columnIndex, columnTypeTransformer );
	}


	/**
	 * Creates a {@link TransformerTableModelDecorator} for the column values.
	 * @param tableModelToDecorate The {@link TableModel} to decorate.
	 * @param properties The {@link Profile#getProperties() properties}. May not be {@code null}.
	 * @param dictionaryLoader The {@link DictionaryLoader}.
	 * @return The new {@link TransformerTableModelDecorator}.
	 */
	static <T extends TableModel> TransformerTableModelDecorator<T> makeValueTransformerTableModelDecorator( T tableModelToDecorate,
			Properties properties, DictionaryLoader<?, ?> dictionaryLoader ) {
		return valueTransformTableModel( new TransformerTableModelDecorator<>( tableModelToDecorate ), properties, dictionaryLoader );
	}

	/**
	 * Restores the value transformations into a given {@link TransformerTableModelDecorator}
	 * according to the set properties.
	 * @param transformationTableModel The table model.
	 * @param properties The properties. May not be {@code null}.
	 * @param dictionaryLoader The {@link DictionaryLoader}.
	 * @return The given {@link TransformerTableModelDecorator}.
	 */
	static <T extends TableModel> TransformerTableModelDecorator<T> valueTransformTableModel(
			TransformerTableModelDecorator<T> transformationTableModel,
			Properties properties,
			DictionaryLoader<?, ?> dictionaryLoader ) {

		// for every attribute set a value transform
		var attributeCount = transformationTableModel.getColumnCount();

		// Unlike the data object pipe, this loop covers every column rather than stopping at the
		// first null transformer.
		for ( int columnIndex = 0; columnIndex < attributeCount; columnIndex++ ) {
			restoreColumnTransformation( transformationTableModel, properties, columnIndex, dictionaryLoader );
		}

		return transformationTableModel;
	}


	/**
	 * Restores the value transformation for a given column.
	 * @param transformationTableModel The {@link TransformerTableModelDecorator}.
	 * @param properties The properties. May not be {@code null}.
	 * @param columnIndex The column to inspect.
	 * @param dictionaryLoader The {@link DictionaryLoader}.
	 */
	private static <T extends TableModel> void restoreColumnTransformation(
			TransformerTableModelDecorator<T> transformationTableModel,
			Properties properties, int columnIndex, DictionaryLoader<?, ?> dictionaryLoader ) {


		// get the correct transformer
		Transformer<?, ?> columnValueTransformer = ImportWizardTransformers.makeColumnValueTransformer( properties, columnIndex, dictionaryLoader );
		// set transformer on column index
		transformationTableModel.setTransformer( columnIndex, columnValueTransformer );
	}
}
