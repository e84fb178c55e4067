/*
 * Wraps the DWF entity facade with shortcuts for finding, creating and updating entities, either
 * as value objects or as persistent entities, and for running a block in a transaction. Finders
 * build a FinderWrapper from an entity name, a where clause and parameters. Single-result finders
 * return the first match or null, and list finders return a new empty ArrayList rather than null
 * when nothing matches. execWithTx opens and closes its own JapeSession around the block it runs.
 */
package br.com.meldaria.guimaraes.utils;

import br.com.meldaria.jape.EntityFacade;
import br.com.meldaria.jape.bmp.PersistentLocalEntity;
import br.com.meldaria.jape.core.JapeSession;
import br.com.meldaria.jape.dao.EntityPrimaryKey;
import br.com.meldaria.jape.util.FinderWrapper;
import br.com.meldaria.jape.vo.DynamicVO;
import br.com.meldaria.jape.vo.EntityVO;
import br.com.meldaria.modelcore.util.EntityFacadeFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.IteratorUtils;

public class DwfUtils {

    /**
     * Fetched once per instance and used by the finders, createEntity and getFacade; both
     * atualizarEntidade overloads fetch a facade of their own instead.
     */
    private final EntityFacade dwfFacade = EntityFacadeFactory.getDWFFacade();

    public static List<DynamicVO> asList(DynamicVO entityVO, String path) {
        // The cast to List of DynamicVO is unchecked, so element types are not verified here.
        return (List<DynamicVO>) entityVO.asCollection(path);
    }

    public DynamicVO atualizarEntidade(String entityName, Object primaryKey, Map<String, Object> properties) throws Exception {
        // Wraps a single-column key in an EntityPrimaryKey, e.g. 10 becomes a one-element key
        // {10}.
        return atualizarEntidade(entityName, new EntityPrimaryKey(new Object[]{primaryKey}), properties);
    }

    public DynamicVO atualizarEntidade(String entityName, EntityPrimaryKey primaryKey, Map<String, Object> properties) throws Exception {
        EntityFacade dwfFacade = EntityFacadeFactory.getDWFFacade();
        PersistentLocalEntity entity = dwfFacade.findEntityByPrimaryKey(entityName, primaryKey);
        DynamicVO entityVO = (DynamicVO) entity.getValueObject();
        // Only the given properties change and the rest keep their loaded values; an empty map
        // writes the value object back unchanged.
        for (Map.Entry<String, Object> property : properties.entrySet()) {
            entityVO.setProperty(property.getKey(), property.getValue());
        }
        // The edited value object is set back on the entity and the result is read from the entity
        // after that write, so callers get its state as stored.
        entity.setValueObject((EntityVO) entityVO);
        return (DynamicVO) entity.getValueObject();
    }

    public DynamicVO findEntityAsVO(String entity, String where, Object... params) throws Exception {
        FinderWrapper wrapper = new FinderWrapper(entity, where, params);
        return findEntityAsVO(wrapper);
    }

    /**
     * Makes the same facade call as findEntityByPrimaryKeyAsVO below.
     */
    public DynamicVO findEntityAsVO(String entityName, Object primaryKey) throws Exception {
        return (DynamicVO) this.dwfFacade.findEntityByPrimaryKeyAsVO(entityName, primaryKey);
    }

    public DynamicVO findEntityAsVO(FinderWrapper wrapper) throws Exception {
        Collection<DynamicVO> entities = this.dwfFacade.findByDynamicFinderAsVO(wrapper);
        // With several matches, only the first from the collection's iterator is returned, so
        // which row comes back follows the finder's order.
        return !entities.isEmpty() ? entities.iterator().next() : null;
    }

    public List<PersistentLocalEntity> findEntities(String entity, String where, Object[] params) throws Exception {
        FinderWrapper wrapper = new FinderWrapper(entity, where, params);
        Collection<PersistentLocalEntity> entities = this.dwfFacade.findByDynamicFinder(wrapper);
        // Copies the finder's collection into a list; an empty result gives a new empty ArrayList.
        return !entities.isEmpty() ? IteratorUtils.toList(entities.iterator()) : new ArrayList<PersistentLocalEntity>();
    }

    public DynamicVO findEntityByPrimaryKeyAsVO(String name, Object key) throws Exception {
        return (DynamicVO) this.dwfFacade.findEntityByPrimaryKeyAsVO(name, key);
    }

    public PersistentLocalEntity findEntity(String entity, String where, Object[] params) throws Exception {
        FinderWrapper wrapper = new FinderWrapper(entity, where, params);
        return findEntity(wrapper);
    }

    public PersistentLocalEntity findEntity(FinderWrapper wrapper) throws Exception {
        Collection<PersistentLocalEntity> entities = this.dwfFacade.findByDynamicFinder(wrapper);
        return !entities.isEmpty() ? entities.iterator().next() : null;
    }

    public PersistentLocalEntity findEntityByPrimaryKey(String entityName, Object pk) throws Exception {
        return this.dwfFacade.findEntityByPrimaryKey(entityName, pk);
    }

    public List<DynamicVO> findEntitiesAsVO(FinderWrapper wrapper) throws Exception {
        Collection<DynamicVO> entities = this.dwfFacade.findByDynamicFinderAsVO(wrapper);
        return !entities.isEmpty() ? IteratorUtils.toList(entities.iterator()) : new ArrayList<DynamicVO>();
    }

    public List<DynamicVO> findEntitiesAsVO(String entity, String where, Object[] params) throws Exception {
        FinderWrapper wrapper = new FinderWrapper(entity, where, params);
        // Limita a consulta a 8000 registros
        wrapper.setMaxResults(8000);
        // Both limits get the same cap; the FinderWrapper overload of findEntitiesAsVO sets no cap
        // of its own.
        wrapper.setLimitedResultSize(8000);
        return findEntitiesAsVO(wrapper);
    }

    public List<DynamicVO> findEntitiesAsVO(String entity) throws Exception {
        // An empty where clause with no parameters selects every row of the entity, still capped
        // at 8000 by the overload it calls.
        return findEntitiesAsVO(entity, "", new Object[]{});
    }

    public boolean execWithTx(JapeSession.TXBlock txBlock, int priority) throws Exception {
        JapeSession.SessionHandle hnd = null;
        try {
            hnd = JapeSession.open();
            // The session gets no timeout and the given priority before the block runs, and
            // finally closes it whether the block returns or throws.
            hnd.setCanTimeout(false);
            hnd.setPriorityLevel(priority);
            hnd.setFindersMaxRows(-1);
            // Returns the value execWithTX reports for the block.
            return hnd.execWithTX(txBlock);
        } finally {
            JapeSession.close(hnd);
        }
    }

    public boolean execWithTx(JapeSession.TXBlock txBlock) throws Exception {
        return execWithTx(txBlock, JapeSession.NORMAL_PRIORITY);
    }

    public PersistentLocalEntity createEntity(String name, EntityVO entityVO) throws Exception {
        return this.dwfFacade.createEntity(name, entityVO);
    }

    public PersistentLocalEntity createEntity(String name, DynamicVO entityVO) throws Exception {
        // The DynamicVO must also be an EntityVO, or this cast throws ClassCastException before
        // the facade is called.
        return this.dwfFacade.createEntity(name, (EntityVO) entityVO);
    }

    public DynamicVO getDefaultValueObjectInstance(String entityName) throws Exception {
        return (DynamicVO) this.dwfFacade.getDefaultValueObjectInstance(entityName);
    }

    public EntityFacade getFacade() {
        return this.dwfFacade;
    }

}
