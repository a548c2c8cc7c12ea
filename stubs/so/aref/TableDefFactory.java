// Stand-in for the host's so.aref.TableDefFactory: the plug-in's definitions, found by ServiceLoader.
package so.aref;

public interface TableDefFactory {
    AbstractTableDef createRefTableDef();

    AbstractTableDef createHTTableDef();
}
