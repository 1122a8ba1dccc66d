package com.garvalio.framework.persistent;

import com.garvalio.framework.persistent.entity.Domain;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * A framework user's entity named only by its class, as a plain @Entity is.
 */
@Entity
@Table(name = "t_test_note")
public class Note extends Domain {

	private static final long serialVersionUID = 1L;

	@Column(name = "text", length = 100)
	private String text;

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}
}
