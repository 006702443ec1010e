package com.ixnelio.android.db.access;

import android.content.Context;
import android.database.DatabaseUtils;

import com.ixnelio.android.db.access.interfaces.DataAccessSearch;
import com.ixnelio.android.net.container.gson.entities.TagV2GsonModel;
import com.ixnelio.android.net.container.gson.objects.TreeNodeGsonModel;
import com.ixnelio.common.db.entityfactory.GenieEntity;

import java.util.ArrayList;
import java.util.List;

import uk.co.alt236.easycursor.EasyCursor;
import uk.co.alt236.easycursor.sqlcursor.querybuilders.EasyCompatSqlModelBuilder;

/**
 * The user's notes. Each note points at one notable entity through its related&lt;Entity&gt;
 * column, so the note list is a UNION of one branch per notable entity.
 */
public final class DbNotes extends BaseMultiEntity implements DataAccessSearch {

    public DbNotes(final Context context, final GenieConnectDatabase db) {
        super(context, db);
    }

    @Override
    public GenieEntity getPrimaryEntity() {
        return GenieEntity.NOTE;
    }

    /**
     * The id of the note on that entity, or -1 when there is none.
     */
    public long getNoteId(final String entityKind, final long entityId) {
        final String column = Udm.getNoteColumn(entityKind);
        if (column == null) {
            return -1L;
        }
        return DatabaseUtils.longForQuery(getReadableDatabase(),
                "SELECT ifnull(max(id), -1) FROM notes WHERE " + column + "=?", new String[]{String.valueOf(entityId)});
    }

    /**
     * Notes with the entity they belong to: columns _id, id, note, entity, entityId, name, image,
     * fullDescription (the note text), hasNote, isFavourite.
     *
     * @param noteId     one note, or -1 for all
     * @param entityKind only notes on this entity type (table name), or null
     * @param entityId   only notes on this entity id (with entityKind), or null
     */
    public EasyCursor getNotes(final long noteId, final String entityKind, final Long entityId) {
        return getNotes(noteId, entityKind, entityId, null, -1);
    }

    /**
     * The same, with searchText (or null) matching the note's text or its entity's name and a limit
     * (0 or less: none).
     */
    private EasyCursor getNotes(final long noteId, final String entityKind, final Long entityId,
                                final String searchText, final int limit) {
        final StringBuilder sql = new StringBuilder();
        final List<String> args = new ArrayList<String>();
        for (final String entity : Udm.getNotableEntities()) {
            if (entityKind != null && !entityKind.equals(entity)) {
                continue;
            }
            final String column = "n." + Udm.getNoteColumn(entity);
            if (sql.length() > 0) {
                sql.append(" UNION ALL ");
            }
            sql.append("SELECT n.id AS _id, n.id AS id, n.note AS note, '").append(entity).append("' AS entity, ")
                    .append(column).append(" AS entityId, ")
                    .append(calcNameColumn(entity)).append(", ")
                    .append(calcImageColumn(entity)).append(", ")
                    .append("n.note AS fullDescription, 1 AS hasNote, ")
                    .append(Udm.favouriteColumn(entity, column)).append(" AS isFavourite")
                    .append(" FROM notes n JOIN ").append(entity).append(" ON (").append(entity).append(".id = ")
                    .append(column).append(") WHERE ").append(column).append(" IS NOT NULL");
            if (noteId != -1) {
                sql.append(" AND n.id=?");
                args.add(String.valueOf(noteId));
            }
            if (entityId != null) {
                sql.append(" AND ").append(column).append("=?");
                args.add(String.valueOf(entityId));
            }
        }
        if (sql.length() == 0) {
            sql.append("SELECT NULL AS _id WHERE 0");
        } else {
            if (searchText != null) {
                sql.insert(0, "SELECT * FROM (").append(") WHERE note LIKE ? OR name LIKE ?");
                args.addAll(likeArgs(searchText, 2));
            }
            sql.append(" ORDER BY name COLLATE NOCASE");
            if (limit > 0) {
                sql.append(" LIMIT ?");
                args.add(String.valueOf(limit));
            }
        }
        final EasyCompatSqlModelBuilder builder = new EasyCompatSqlModelBuilder();
        builder.setQueryParams(sql.toString(), args.isEmpty() ? null : args.toArray(new String[args.size()]));
        return builder.build().execute(getReadableDatabase());
    }

    @Override
    public EasyCursor search(final String searchText) {
        return search(searchText, -1);
    }

    @Override
    public EasyCursor search(final String searchText, final int limit) {
        return getNotes(-1, null, null, searchText, limit);
    }

    @Override
    public EasyCursor search(final String searchText, final TreeNodeGsonModel<TagV2GsonModel> searchTags) {
        return search(searchText, -1);
    }

    /**
     * Notes carry no tags.
     */
    @Override
    public EasyCursor search(final Long tagId) {
        return null;
    }
}
