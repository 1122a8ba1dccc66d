/*
 * Saves a Note with a unique text, then pages Note by a where clause on that text and expects that
 * single row. Pagination.pageNo and pageSize are set before getPage; the total comes back as a
 * Long.
 */
package com.garvalio.framework.persistent;

import static org.junit.Assert.assertEquals;

import com.garvalio.framework.container.AppContainer;
import com.garvalio.framework.persistent.query.impl.WhereClauseImpl;
import com.garvalio.framework.util.PlatformTools;

import org.junit.Test;

public class DaoTest {

	@SuppressWarnings("unchecked")
	DAO<Note> dao = AppContainer.getBean(DAO.class);

	@Test
	public void anEntityWithoutANameIsPagedByItsClassName() {
		Note note = new Note();
		note.setText(PlatformTools.getID());
		dao.save(note);
		WhereClauseImpl where = new WhereClauseImpl();
		where.and("text", note.getText());
		Pagination.pageNo.set(1);
		Pagination.pageSize.set(10);
		QueryResult<Note> page = dao.getPage(Note.class, where);
		assertEquals(Long.valueOf(1), page.getTotal());
		assertEquals(note.getId(), page.getData().get(0).getId());
	}
}
