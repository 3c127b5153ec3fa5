/*
 * Builds a landscape PDF report from table rows and writes it to one fixed file on external
 * storage. exportPDF loads a font from assets and stores the context and fonts in static fields.
 * It then opens the document with a page-event handler that prints page numbers and adds metadata,
 * a centred title and the table. The helpers read those static fields, so they work only after
 * exportPDF has set them, and that state is shared by every call.
 */
package eu.syrario.android.utils;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.google.gson.internal.LinkedTreeMap;
import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Phrase;
import com.lowagie.text.Rectangle;
import com.lowagie.text.RectangleReadOnly;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.ColumnText;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfPageEventHelper;
import com.lowagie.text.pdf.PdfTemplate;
import com.lowagie.text.pdf.PdfWriter;

import eu.syrario.android.R;
import eu.syrario.android.api.response.entities.TableRow;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public class PDFUtils {

    private static final String TAG = PDFUtils.class.getSimpleName();
    /**
     * Set on each export so addTitle can read the title string resource.
     */
    private static Context context;
    private static final String FILE_NAME = "reports";
    private static final String EXT = ".pdf";
    private static final String FONTPATH="assets/fonts/GOTHIC.TTF";
    private static Font normalFont;
    private static Font smallBold;
    private static PdfTemplate tpl;
    private static String file;

    /**
     * Writes /pdf/reports.pdf on external storage, replacing any earlier export. Returns its path,
     * or null when writing failed.
     */
    public static String exportPDF(Context context, List<TableRow> tableRowList, List<String> headerList) {
        PDFUtils.context = context;
        BaseFont times = null;
        try {
            times = BaseFont.createFont(FONTPATH, BaseFont.IDENTITY_H, true);
        } catch (DocumentException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        normalFont = new Font(times, 12, Font.NORMAL);
        smallBold = new Font(times, 12, Font.BOLD);
        // Creates only the last folder level, "pdf" under the external storage root.
        File dir = new File(Environment.getExternalStorageDirectory() + "/pdf/");
        if(!dir.exists()) {
            dir.mkdir();
        }
        file = FILE_NAME + EXT;
        // Landscape A4 page
        Document document = new Document(
                new RectangleReadOnly(842f, 595f),
                30, 30, 75, 50);
        try {
            PdfWriter writer = PdfWriter.getInstance(document, new FileOutputStream(
                    dir.getAbsolutePath() + "/" + file));
            // The footer reads this art box, so the page number lands at x = 54 / 2 = 27 and y =
            // 36 - 30 = 6 points.
            writer.setBoxSize("art", new Rectangle(54, 36, 788, 559));
            HeaderFooter event = new HeaderFooter();
            writer.setPageEvent(event);
            // The document must be open before any content is added; document.close() in the
            // finally block flushes the file.
            document.open();
            addMetaData(document);
            addTitle(document);
            addMetersTable(document, tableRowList, headerList);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (document != null) {
                document.close();
            }
        }
        // This is the same path the writer opened, ending in /pdf/reports.pdf.
        return dir.getAbsolutePath() + "/" + file;
    }

    private static void addMetaData(Document document) {
        document.addTitle(file);
        document.addSubject("Report");
        document.addKeywords("Wialon, Report");
        document.addAuthor("Wialon Android App");
        document.addCreator("Wialon Android App");
    }

    private static void addTitle(Document document) throws DocumentException {
        Paragraph preface = new Paragraph();
        Paragraph p = new Paragraph(context.getString(R.string.pdf_utils_title), smallBold);
        p.setAlignment(Element.ALIGN_CENTER);
        preface.add(p);
        addEmptyLine(preface, 1);
        document.add(preface);
    }

    private static void addMetersTable(Document document, List<TableRow> tableRowList,
                                       List<String> titleList) throws DocumentException {
        // Two blank lines separate the title from the table.
        Paragraph p = new Paragraph(new Paragraph(""));
        addEmptyLine(p, 2);
        document.add(p);
        // The column count comes from the first row, so an empty row list throws here. Rows and
        // the header are expected to have that many cells.
        PdfPTable table = new PdfPTable(tableRowList.get(0).columns.size());
        table.setWidthPercentage(100);
        addMetersTableHeaders(table, titleList);
        for (int i = 0; i < tableRowList.size(); i++) {
            for (Object data : tableRowList.get(i).columns) {
                String columnTitle;
                // A cell value is either a plain String or a Gson map whose "t" entry holds the
                // text; any other type throws ClassCastException.
                if(data instanceof String) {
                    columnTitle = (String) data;
                } else {
                    columnTitle = (String) ((LinkedTreeMap) data).get("t");
                }
                PdfPCell cell = new PdfPCell(new Phrase(columnTitle, normalFont));
                table.addCell(cell);
            }
            // Pads a row that has fewer cells than columns, so a short row does not run into the
            // next one.
            table.completeRow();
        }
        document.add(table);
    }

    private static void addMetersTableHeaders(PdfPTable table, List<String> header) throws DocumentException {
        // Headers go in as the table's first row, before any data row is added.
        for (String title : header) {
            PdfPCell cell = new PdfPCell(new Phrase(title, normalFont));
            Log.v(TAG, "Header title = " + title);
            table.addCell(cell);
        }
        table.completeRow();
    }

    private static void addEmptyLine(Paragraph paragraph, int number) {
        for (int i = 0; i < number; i++) {
            paragraph.add(new Paragraph(" "));
        }
    }

    /**
     * Tracks the page number printed in each page footer. The number starts at 0 and onStartPage
     * raises it before each page, so the first page shows 1. onChapter resets it, but this export
     * adds no chapters.
     */
    private static class HeaderFooter extends PdfPageEventHelper {
        int pagenumber;
        public void onOpenDocument(PdfWriter writer, Document document) {};
        public void onChapter (PdfWriter writer, Document document,
                               float paragraphPosition, Paragraph title) {
            pagenumber = 1;
        }
        public void onStartPage (PdfWriter writer, Document document) {
            pagenumber++;
        }
        public void onEndPage (PdfWriter writer, Document document) {
            Rectangle rect = writer.getBoxSize("art");
            ColumnText.showTextAligned(writer.getDirectContent(),
                    Element.ALIGN_LEFT, new Phrase(String.format("%d", pagenumber)),
                    rect.getLeft() / 2, rect.getBottom() - 30f, 0);
        }
    }

    public static int position = 0;
}
