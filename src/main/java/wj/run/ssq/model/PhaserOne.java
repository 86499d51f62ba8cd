/*
 * One draw as a row of table tOne: it is read from a JDBC row by column name or filled through
 * setters, and written back as an INSERT statement text.
 */
package wj.run.ssq.model;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * 双色球一期：表 tOne 的一行
 */
public class PhaserOne {
	private Integer id;
	private Integer r1;
	private Integer r2;
	private Integer r3;
	private Integer r4;
	private Integer r5;
	private Integer r6;
	private Integer b1;

	public PhaserOne() {

	}

	/**
	 * 按列名读取结果集的当前行
	 */
	public PhaserOne(ResultSet rs) throws SQLException {
		// getInt gives 0 for an SQL NULL, so a missing column value becomes 0 here, not null.
		id = rs.getInt("id");
		r1 = rs.getInt("r1");
		r2 = rs.getInt("r2");
		r3 = rs.getInt("r3");
		r4 = rs.getInt("r4");
		r5 = rs.getInt("r5");
		r6 = rs.getInt("r6");
		b1 = rs.getInt("b1");
	}

	public String toInsertSql() {
		// Values are written into the statement text; a field left null prints as null, e.g. id
		// 2017041 and r1 3 give "VALUES (2017041, 3, ...".
		return String.format("INSERT INTO tOne (id, r1, r2, r3, r4, r5, r6, b1) VALUES (%d, %d, %d, %d, %d, %d, %d, %d)",
				id, r1, r2, r3, r4, r5, r6, b1);
	}

	public Integer getId() {
		return id;
	}
	public void setId(Integer id) {
		this.id = id;
	}
	public void setR1(Integer r1) {
		this.r1 = r1;
	}
	public void setR2(Integer r2) {
		this.r2 = r2;
	}
	public void setR3(Integer r3) {
		this.r3 = r3;
	}
	public void setR4(Integer r4) {
		this.r4 = r4;
	}
	public void setR5(Integer r5) {
		this.r5 = r5;
	}
	public void setR6(Integer r6) {
		this.r6 = r6;
	}
	public void setB1(Integer b1) {
		this.b1 = b1;
	}
}
