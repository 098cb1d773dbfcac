/*
 * Builds the simple navigation menu data for the logged-in user and moves script rows between
 * Excel files and the database. getAuthorityMenu combines sub-system names, the user's granted
 * menu keys from getRes and every menu row from getMenuList into one object-like string keyed by
 * MENU_ID__SS_ID. createExcel writes a list of row maps to an .xls download, with a header row of
 * map keys followed by one row per map. analysis reads an .xls stream back into maps, and
 * insertJesScript batch-inserts such maps into jes_script. The Excel helpers are static and keep
 * no state between calls.
 */
package jes.ioc.s.toolkit;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletResponse;

import jes.ioc.dao.toolkit.JesNavigationMapper;
import jes.pub.entity.JesScript;
import jes.pub.entity.JesScriptKey;
import jes.pub.runtime.LoginManager;
import jes.subsystem.dao.JesScriptMapper;
import jes.subsystem.s.AuthorityService;
import jes.subsystem.s.JdbcSupportDAO;
import jes.utils.DateUtil;
import jes.utils.DownloadUtil;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class JesNavigationService {
    @Autowired
    private AuthorityService authorityService;
    @Autowired
    private JesScriptMapper jesScriptMapper;

    @Autowired
    private JesNavigationMapper jesNavigationMapper;

    private final static Logger logger = LoggerFactory.getLogger(JesNavigationService.class);

    /**
     * Returns every row of jes_menu_info as a column-to-value map; getAuthorityMenu reads the
     * MENU_ID, SS_ID and MENU_URL keys from these maps.
     */
    public List<Map<String, Object>> getMenuList() {
        String getMenuAllListSql = "select MENU_ID,MENU_NAME,MENU_URL,SS_ID from jes_menu_info";
        return JdbcSupportDAO.getJdbcTemplate().queryForList(getMenuAllListSql);
    }

    /**
     * 获取当前登录用户的权限集合
     *
     * @return
     */
    public List<String> getRes() {
        // The map's keys are used as sub-system IDs and the members of each set as menu IDs, for
        // resource type MENU of the current user.
        Map<String, Set<String>> menuIdsBySsId = authorityService.getAllResImpByUR(LoginManager.getUserId(), "MENU");
        List<String> authorityMenus = new ArrayList<>();
        for (String ssId : menuIdsBySsId.keySet()) {
            Set<String> menuIds = menuIdsBySsId.get(ssId);
            for (String menuId : menuIds) {
                // The double underscore makes each key match the keys built in getAuthorityMenu.
                // For example, menu M01 in sub-system S1 becomes "M01__S1".
                authorityMenus.add(menuId + "__" + ssId);
            }
        }
        return authorityMenus;
    }

    /**
     * 获取简易导航菜单数据
     *
     * @return
     * @throws ParseException
     */
    public String getAuthorityMenu(Map condition) throws ParseException {
        String subSystemSql = "select SS_ID,SS_NAME from jes_sub_system";
        List<Map<String, Object>> subList = JdbcSupportDAO.getJdbcTemplate().queryForList(subSystemSql);
        // Maps SS_ID to SS_NAME so each menu entry can carry its sub-system name. A menu whose
        // SS_ID has no row here gets the text "null" as its subSys, because a null is concatenated
        // into the string.
        HashMap<String, Object> subMap = new HashMap<>();
        for (Map<String, Object> subSystem : subList) {
            subMap.put((String) subSystem.get("SS_ID"), subSystem.get("SS_NAME"));
        }
        List<String> authorityMenuIds = getRes();
        List<Map<String, Object>> menuList = getMenuList();
        HashMap<String, String> menuMap = new HashMap<>();
        // Gives every menu an entry holding its real URL, keyed the same way as the keys from
        // getRes.
        for (Map<String, Object> map : menuList) {
            String menuId = map.get("MENU_ID") + "__" + map.get("SS_ID");
            String menuUrl = (String) map.get("MENU_URL");
            String menuName = (String) map.get("menu_name");
            menuMap.put(menuId, "[{menuUrl:\"" + menuUrl + "\",menuName:\"" + menuName + "\",subSys:\"" + subMap.get(map.get("SS_ID")) + "\"}]");
        }
        // Adds one "\"key\":[{...}]," pair for each granted key that has a menu row, in getRes
        // order; granted keys without a menu are skipped. For example, a grant for M01__S1 with
        // URL /a adds "\"M01__S1\":[{menuUrl:\"/a\",...}],". If no pair is added, the result is
        // "[{}]".
        StringBuffer sb = new StringBuffer("[{");
        for (String id : authorityMenuIds) {
            if (menuMap.get(id) != null) {
                sb.append("\"").append(id).append("\"").append(":").append(menuMap.get(id)).append(",");
            }
        }
        for (Map<String, Object> map : menuList) {
            String menuId = map.get("MENU_ID") + "__" + map.get("SS_ID");
            if (menuMap.get(menuId) == null) {
                String menuUrl = "This menu has no permissions";
                String menuName = (String) map.get("menu_name");
                menuMap.put(menuId, "[{menuUrl:\"" + menuUrl + "\",menuName:\"" + menuName + "\",subSys:\"" + subMap.get(map.get("SS_ID")) + "\"}]");
                sb.append("\"").append(menuId).append("\"").append(":").append(menuMap.get(menuId)).append(",");
            }
        }
        // Drops the trailing comma left by the last appended entry, if any.
        return (sb.length() > 2 ? sb.substring(0, sb.length() - 1) : sb) + "}]";
    }

    /**
     * Looks up the scripts stored for this sub-system under the fixed purpose SIMPLE_NAVIGATOR.
     */
    public List<JesScript> getJesScriptList(String ssId) {
        JesScriptKey jesScriptKey = new JesScriptKey();
        jesScriptKey.setForWhat("SIMPLE_NAVIGATOR");
        jesScriptKey.setSsId(ssId);
        return jesNavigationMapper.selectByPrimaryKey(jesScriptKey);
    }


    /**
     * 创建存储文件
     *
     * @param list  数据集合
     * @param ssId  系统ID
     */
    public static void createExcel(List<Map<String, Object>> list, HttpServletResponse response, String ssId) {
        // 指定下载的文件名--设置响应头
        DownloadUtil.makeResponseHeader(response, ssId + "-data+" + DateUtil.getNowTime() + ".xls");
        // 1.创建工作簿
        HSSFWorkbook wb = new HSSFWorkbook();
        // 2.创建 sheet
        HSSFSheet sheet01 = wb.createSheet("sheet01");
        // Only the first map's keys name the columns, so data cells line up under the headers only
        // when every map iterates its keys in the same order. An empty list produces a sheet with
        // no rows.
        if (list.size() > 0) {
            writeRowName(list.get(0), sheet01);
        }
        writeData(list, sheet01);
        OutputStream fos = null;
        // The workbook is written straight into the servlet response after the download header has
        // been set. Any failure is printed and swallowed, so the caller never sees an exception.
        try {
            // 由response获取输出流，创建文件
            fos = response.getOutputStream();
            wb.write(fos);
            fos.flush();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (wb != null) {
                try {
                    wb.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Writes one row per map, starting at row 1 under the header. Each entry becomes one cell in
     * the map's iteration order. A null value leaves the cell empty; any other value is stored as
     * its toString text, so numbers become strings.
     */
    private static void writeData(List<Map<String, Object>> list, HSSFSheet sheet01) {
        HSSFRow row = null;
        int rowIndex = 1;
        for (Map<String, Object> data : list) {
            row = sheet01.createRow(rowIndex++);
            HSSFCell cell = null;
            int cellIndex = 0;
            for (Map.Entry<String, Object> entry : data.entrySet()) {
                cell = row.createCell(cellIndex++);
                if (entry.getValue() != null) {
                    cell.setCellValue(entry.getValue().toString());
                }
            }
        }
    }

    /**
     * Writes the map's keys into row 0, putting the n-th key in column n, which is the same order
     * writeData uses for the cells of each map.
     */
    private static void writeRowName(Map<String, Object> map, HSSFSheet sheet01) {
        int cellIndex = 0;
        HSSFCell cell = null;
        HSSFRow row = sheet01.createRow(0);
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            cell = row.createCell(cellIndex++);
            cell.setCellValue(entry.getKey());
        }
    }


    /**
     * @param is
     * @param dataList
     * @param withColumnName 是否包含字段名
     */
    public static void analysis(InputStream is, List<Map<String, Object>> dataList, boolean withColumnName) throws IOException {
        // Reads an HSSF (.xls) stream and appends one map per row from every sheet to dataList.
        // The stream is closed here whether reading succeeds or fails.
        Workbook workbook = null;
        try {
            workbook = new HSSFWorkbook(is);
            analysisWorkbook(dataList, workbook, withColumnName);
        } catch (Exception e) {
            e.printStackTrace();
            // Rethrows after printing, so the caller still sees the failure, while the finally
            // block still closes both resources.
            throw e;
        } finally {
            if (workbook != null) {
                try {
                    workbook.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            //移除列名
            if (withColumnName && !dataList.isEmpty()) {
                // With headers, index 0 holds the header map that analysisSheet added. Removing it
                // leaves only the data maps, which are keyed by column name. This also runs after
                // a failure, on whatever rows were read before it.
                dataList.remove(0);
            }
        }

    }

    /**
     * Every sheet writes into the same dataList, so the first sheet's header row names the columns
     * for all later sheets too.
     */
    private static void analysisWorkbook(List<Map<String, Object>> dataList, Workbook workbook, boolean withColumnName) {
        Iterator<Sheet> sheetIterator = workbook.sheetIterator();
        while (sheetIterator.hasNext()) {
            Sheet sheet = sheetIterator.next();
            analysisSheet(sheet, dataList, withColumnName);
        }
    }

    private static void analysisSheet(Sheet sheet, List<Map<String, Object>> dataList, boolean withColumnName) {
        Iterator<Row> rowIterator = sheet.rowIterator();
        Map<String, Object> map = null;
        // An empty sheet has no header row and adds nothing.
        if (withColumnName && rowIterator.hasNext()) {
            map = new HashMap<>();
            Row row = rowIterator.next();
            analysisRow(row, map);
            // Only the first header row is kept (analysis removes it at the end); a later sheet's
            // header row is skipped, not added as data.
            if (dataList.isEmpty()) {
                dataList.add(map);
            }
        }
        while (rowIterator.hasNext()) {
            map = new HashMap<>();
            Row row = rowIterator.next();
            if (withColumnName) {
                // Each cell's column index is looked up in the header map. For example, the header
                // {"0":"SS_ID"} turns the cell "S1" in column 0 into the entry SS_ID=S1.
                analysisRow(row, map, dataList.get(0));
            } else {
                analysisRow(row, map);
            }
            dataList.add(map);
        }
    }


    private static void analysisRow(Row row, Map<String, Object> map) {
        // POI's cell iterator skips cells that were never created, so keys are the cells' column
        // positions. getStringCellValue throws on numeric cells.
        Iterator<Cell> cellIterator = row.cellIterator();
        while (cellIterator.hasNext()) {
            Cell cell = cellIterator.next();
            map.put("" + cell.getColumnIndex(), cell.getStringCellValue());
        }
    }

    /**
     * Works like the two-argument form but keys each value by the header text at its column index.
     * A cell in a column with no header cell gets a null key, and a later such cell in the same
     * row overwrites it.
     */
    private static void analysisRow(Row row, Map<String, Object> map, Map<String, Object> columnMap) {
        Iterator<Cell> cellIterator = row.cellIterator();
        while (cellIterator.hasNext()) {
            Cell cell = cellIterator.next();
            map.put((String) columnMap.get("" + cell.getColumnIndex()), cell.getStringCellValue());
        }
    }

    /**
     * 处理Excel中的数据集合，
     */
    public void insertJesScript(final List<Map<String, Object>> list) {
        // Values are bound by position: the nth value goes to the nth column listed here.
        String sql = "insert into jes_script (SS_ID, FOR_WHAT, RES_ID, V3, V1, V2, SCRIPT_CONTENT, V4, V5) values (?,?,?,?,?,?,?,?,?)";
        List<Object[]> params = new ArrayList<>();
        for (Map<String, Object> map : list) {
            ArrayList<String> values = new ArrayList<>();
            // The maps built by analysis are keyed by the header names (the export's column names),
            // so the values are read by name in the column order of the insert.
            for (String column : new String[]{"SS_ID", "FOR_WHAT", "RES_ID", "V3", "V1", "V2", "SCRIPT_CONTENT", "V4", "V5"}) {
                // A column missing from the map gives null, which is bound as a SQL null; a value
                // that is not a String fails this cast.
                values.add((String) map.get(column));
            }
            Object[] param = {values.get(0), values.get(1), values.get(2), values.get(3), values.get(4), values.get(5), values.get(6), values.get(7), values.get(8)};
            params.add(param);
        }
        // All rows are sent as one batch against the same statement.
        JdbcSupportDAO.getJdbcTemplate().batchUpdate(sql, params);
    }
}
