/*
 * JPA entity for one comment on a task, stored in TASK_COMMENTS. It holds the author, a creation
 * date and text of up to 10000 characters. An optional parent comment makes it a reply. The
 * mentioned user names live in their own collection table.
 */
package org.welvelix.task.domain;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import javax.persistence.CollectionTable;
import javax.persistence.Column;
import javax.persistence.ElementCollection;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import lombok.Data;

@Entity(name = "TaskComment")
@Table(name = "TASK_COMMENTS")
@Data
public class Comment {

  @Id
  @GeneratedValue(strategy = GenerationType.IDENTITY)
  private long        id;

  @ManyToOne
  private Task        task;

  private String      author;

  @Column(length = 10000)
  private String      comment;

  private Date        createdTime;

  /**
   * Null for a top-level comment. Set to the comment being answered for a reply.
   */
  @ManyToOne
  private Comment     parentComment;

  /** The users the comment mentions with "@user". */
  @ElementCollection
  @CollectionTable(name = "TASK_COMMENT_MENTIONS")
  private Set<String> mentionedUsers = new HashSet<>();
}
