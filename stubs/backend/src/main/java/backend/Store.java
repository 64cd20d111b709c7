// Stand-in for the backend's database: every table lives in memory and is written to one JSON
// file (db.json in the data directory) after each change.
package backend;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * 内存表 + JSON文件持久化. 表名为实体类名(MoUser...)或以下划线开头的私有表(_token...)
 */
public class Store {

	private final Path file;
	private long seq = 1000;
	private boolean dirty;
	private final Map<String, TreeMap<Long, Map<String, Object>>> tables = new TreeMap<String, TreeMap<Long, Map<String, Object>>>();

	@SuppressWarnings("unchecked")
	public Store(Path file) throws IOException {
		this.file = file;
		if (Files.exists(file)) {
			Map<String, Object> db = (Map<String, Object>) Json.parse(new String(Files.readAllBytes(file), StandardCharsets.UTF_8));
			seq = ((Number) db.get("seq")).longValue();
			for (Map.Entry<String, Object> e : ((Map<String, Object>) db.get("tables")).entrySet()) {
				for (Object row : (List<Object>) e.getValue()) {
					Map<String, Object> r = (Map<String, Object>) row;
					table(e.getKey()).put(((Number) r.get("id")).longValue(), r);
				}
			}
		}
	}

	public boolean isNew() {
		return tables.isEmpty();
	}

	public TreeMap<Long, Map<String, Object>> table(String name) {
		TreeMap<Long, Map<String, Object>> t = tables.get(name);
		if (t == null) {
			t = new TreeMap<Long, Map<String, Object>>();
			tables.put(name, t);
		}
		return t;
	}

	/** 行列表, id升序的副本 */
	public List<Map<String, Object>> rows(String name) {
		return new ArrayList<Map<String, Object>>(table(name).values());
	}

	public Map<String, Object> get(String name, Object id) {
		Long l = Server.toLong(id);
		return l == null ? null : table(name).get(l);
	}

	/** 插入新行; 行中已有id时保留(种子数据), 否则分配全局递增id */
	public Map<String, Object> insert(String name, Map<String, Object> row) {
		Long id = Server.toLong(row.get("id"));
		if (id == null) {
			id = ++seq;
			Map<String, Object> r = new LinkedHashMap<String, Object>();
			r.put("id", id);
			r.putAll(row);
			row.clear();
			row.putAll(r);
		} else {
			row.put("id", id);
			seq = Math.max(seq, id);
		}
		table(name).put(id, row);
		dirty = true;
		return row;
	}

	public void remove(String name, Object id) {
		table(name).remove(Server.toLong(id));
		dirty = true;
	}

	/** 找到第一条字段全部相等的行 */
	public Map<String, Object> find(String name, Object... kv) {
		for (Map<String, Object> r : table(name).values()) {
			boolean ok = true;
			for (int i = 0; i < kv.length && ok; i += 2) {
				ok = Server.same(r.get((String) kv[i]), kv[i + 1]);
			}
			if (ok) return r;
		}
		return null;
	}

	public void touch() {
		dirty = true;
	}

	public void saveIfDirty() throws IOException {
		if (!dirty) return;
		Map<String, Object> db = new LinkedHashMap<String, Object>();
		db.put("seq", seq);
		Map<String, Object> t = new LinkedHashMap<String, Object>();
		for (Map.Entry<String, TreeMap<Long, Map<String, Object>>> e : tables.entrySet()) {
			t.put(e.getKey(), new ArrayList<Object>(e.getValue().values()));
		}
		db.put("tables", t);
		Path tmp = file.resolveSibling(file.getFileName() + ".tmp");
		Files.write(tmp, Json.write(db).getBytes(StandardCharsets.UTF_8));
		Files.move(tmp, file, java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		dirty = false;
	}
}
