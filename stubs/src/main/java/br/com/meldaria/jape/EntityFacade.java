/* Stand-in for the ERP host platform: the entity facade over the in-memory HSQLDB. Each entity is a
   table that the dictionary table DICIONARIO names with its key columns; finders run as
   SELECT * FROM <table> this WHERE <clause> ORDER BY <order>, with their parameters bound. */
package br.com.meldaria.jape;

import br.com.meldaria.jape.bmp.PersistentLocalEntity;
import br.com.meldaria.jape.dao.EntityPrimaryKey;
import br.com.meldaria.jape.dao.JdbcWrapper;
import br.com.meldaria.jape.util.FinderWrapper;
import br.com.meldaria.jape.vo.DynamicVO;
import br.com.meldaria.jape.vo.EntityVO;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class EntityFacade {

    public PersistentLocalEntity findEntityByPrimaryKey(String entity, Object key) throws Exception {
        EntityVO vo = findEntityByPrimaryKeyAsVO(entity, key);
        return vo == null ? null : new PersistentLocalEntity(entity, vo);
    }

    /** The key is an EntityPrimaryKey or the value of a single key column; null when no row has it. */
    public EntityVO findEntityByPrimaryKeyAsVO(String entity, Object key) throws Exception {
        Object[] values = key instanceof EntityPrimaryKey ? ((EntityPrimaryKey) key).getValues() : new Object[]{key};
        Collection<DynamicVO> found = findByDynamicFinderAsVO(new FinderWrapper(entity, columnsEqual(getKeyColumns(entity), "this.", " AND "), values));
        return found.isEmpty() ? null : (EntityVO) found.iterator().next();
    }

    public Collection<PersistentLocalEntity> findByDynamicFinder(FinderWrapper finder) throws Exception {
        List<PersistentLocalEntity> entities = new ArrayList<>();
        for (DynamicVO vo : findByDynamicFinderAsVO(finder)) {
            entities.add(new PersistentLocalEntity(finder.entity, (EntityVO) vo));
        }
        return entities;
    }

    public Collection<DynamicVO> findByDynamicFinderAsVO(FinderWrapper finder) throws Exception {
        String sql = "SELECT * FROM " + dictionary(finder.entity)[0] + " this"
                + (finder.where.trim().isEmpty() ? "" : " WHERE " + finder.where)
                + (finder.orderBy == null ? "" : " ORDER BY " + finder.orderBy);
        List<DynamicVO> vos = new ArrayList<>();
        try (PreparedStatement statement = connection().prepareStatement(sql)) {
            statement.setMaxRows(Math.max(finder.maxResults, 0));
            for (int i = 0; i < finder.params.length; i++) {
                statement.setObject(i + 1, finder.params[i]);
            }
            ResultSet rows = statement.executeQuery();
            ResultSetMetaData columns = rows.getMetaData();
            while (rows.next()) {
                EntityVO vo = new EntityVO(finder.entity);
                for (int c = 1; c <= columns.getColumnCount(); c++) {
                    vo.setProperty(columns.getColumnLabel(c), rows.getObject(c));
                }
                vos.add(vo);
            }
        }
        return vos;
    }

    /** Inserts the value object's non-null properties that are columns of the entity's table. */
    public PersistentLocalEntity createEntity(String entity, EntityVO vo) throws Exception {
        List<String> names = new ArrayList<>();
        List<Object> values = new ArrayList<>();
        for (String column : tableColumns(entity)) {
            if (vo.getProperty(column) != null) {
                names.add(column);
                values.add(vo.getProperty(column));
            }
        }
        String marks = String.join(", ", Collections.nCopies(names.size(), "?"));
        execute("INSERT INTO " + dictionary(entity)[0] + " (" + String.join(", ", names) + ") VALUES (" + marks + ")", values);
        return new PersistentLocalEntity(entity, vo);
    }

    /** Writes every column of the entity's table but the key from the value object to the row with its key. */
    public void updateEntity(String entity, EntityVO vo) throws Exception {
        String[] keys = getKeyColumns(entity);
        List<String> names = new ArrayList<>();
        List<Object> values = new ArrayList<>();
        for (String column : tableColumns(entity)) {
            if (!Arrays.asList(keys).contains(column)) {
                names.add(column);
                values.add(vo.getProperty(column));
            }
        }
        for (String key : keys) {
            values.add(vo.getProperty(key));
        }
        execute("UPDATE " + dictionary(entity)[0] + " SET " + columnsEqual(names.toArray(new String[0]), "", ", ")
                + " WHERE " + columnsEqual(keys, "", " AND "), values);
    }

    public EntityVO getDefaultValueObjectInstance(String entity) throws Exception {
        dictionary(entity);
        return new EntityVO(entity);
    }

    public JdbcWrapper getJdbcWrapper() {
        return new JdbcWrapper();
    }

    public String[] getKeyColumns(String entity) throws Exception {
        return dictionary(entity)[1].split(",");
    }

    /** "A = ?", one for each column, prefixed by the alias and joined by the separator. */
    public static String columnsEqual(String[] columns, String alias, String separator) {
        StringBuilder clause = new StringBuilder();
        for (String column : columns) {
            clause.append(clause.length() == 0 ? "" : separator).append(alias).append(column).append(" = ?");
        }
        return clause.toString();
    }

    /** The entity's table and its key columns, separated by commas. */
    private String[] dictionary(String entity) throws Exception {
        try (PreparedStatement statement = connection().prepareStatement("SELECT NOMETAB, CHAVES FROM DICIONARIO WHERE NOMEENTIDADE = ?")) {
            statement.setString(1, entity);
            ResultSet row = statement.executeQuery();
            if (!row.next()) {
                throw new Exception("Entidade não encontrada no dicionário: " + entity);
            }
            return new String[]{row.getString(1), row.getString(2)};
        }
    }

    private List<String> tableColumns(String entity) throws Exception {
        List<String> names = new ArrayList<>();
        try (PreparedStatement statement = connection().prepareStatement("SELECT * FROM " + dictionary(entity)[0] + " WHERE 1 = 0")) {
            ResultSetMetaData columns = statement.executeQuery().getMetaData();
            for (int c = 1; c <= columns.getColumnCount(); c++) {
                names.add(columns.getColumnLabel(c));
            }
        }
        return names;
    }

    private void execute(String sql, List<Object> values) throws Exception {
        try (PreparedStatement statement = connection().prepareStatement(sql)) {
            for (int i = 0; i < values.size(); i++) {
                statement.setObject(i + 1, values.get(i));
            }
            statement.executeUpdate();
        }
    }

    private Connection connection() {
        JdbcWrapper wrapper = getJdbcWrapper();
        wrapper.openSession();
        return wrapper.getConnection();
    }
}
